package androidx.lifecycle.process;

/**
 * Wrapper to access resources under lifecycle-process package.
 */
public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static final int view_tree_lifecycle_owner = 0x7f0a037a;
    }
}
