/*
 * Handles a String result for _9L by passing it to the superclass first. It then calls A4o or A4n
 * on the object that bE.A00 returns for the owner, picking between them with the config's A0C
 * check.
 */
package com.facebook.ads.redexgen.X;

public final class bD extends _9L<String> {
    public final JB A00;
    public final bE A01;
    public static String[] A02;

    static {
        A00();
    }

    /**
     * The config is dereferenced on every A03 call, so it must be non-null before any result
     * arrives.
     */
    public bD(bE owner, JB config) {
        this.A01 = owner;
        this.A00 = config;
    }

    public static void A00() {
        A02 = new String[]{"xQVAjQZ1vrbfa69C4j4bPtPCINo3IkZn", "ydI7DitxCMxfM", "bkUQG7GA2aJBb6cDnBq69fsuRMwmnDg2", "9ZusqsfGCdV0r3h5qzrAqFVeGE6w5Mzv", "KydMYgLy4pR1xg0alDIOHDDspqU3nVp3", "1NHCYH4JBFoBoF5f68cVl8q6XKp7AQPh", "vjIjcgdbqXp7yohvgLwdx6SRT3sEICgr", "E8pem93"};
    }

    @Override // com.facebook.ads.redexgen.X._9L
    public final void A02(int i, String str) {
        super.A02(i, str);
    }

    @Override // com.facebook.ads.redexgen.X._9L
    public final void A03(String str) {
        String playableUrl = str;
        // The superclass handling runs before either notification is sent.
        super.A03(playableUrl);
        if (this.A00.A0C()) {
            bE owner = this.A01;
            if (A02[6].charAt(8) == '0') {
                throw new RuntimeException();
            }
            // These writes change the shared static array for every bD instance.
            String[] strings = A02;
            strings[2] = "CcFxoRZkmmrsHogpG32kApsQp2TYxNNh";
            strings[0] = "TzhCUhwXqLUoF7oKc9iRpLTkpZOss8PK";
            bE.A00(owner).A4o();
        } else {
            // Reached whenever A0C returns false.
            bE.A00(this.A01).A4n();
        }
    }
}
