/*
 * Builds a single shared collection of 114 sticker objects and indexes them by tool ID and by
 * sticker name for the photo editor's sticker tool. The constructor creates the maps, then
 * `initialization` fills a working array, optionally moves the requested tool IDs to the front,
 * and inserts every sticker into both maps in array order. Because both maps are `LinkedHashMap`s,
 * that insertion order is the order `getStickerByNum` walks. `setRandom(true)` shuffles the array
 * in place and rebuilds both maps from it. `getRandomOrder` keeps a shuffled index order in a file
 * under the app's files directory so it can be reused on later runs.
 */
package com.caltefen.photoedit_multistickers;

import android.content.Context;
import android.util.Log;

import com.caltefen.photoeditor_core.multistickers.ISticker;
import com.caltefen.photoeditor_core.multistickers.IStickersCollection;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

public class MultiStickersCollection implements IStickersCollection {

    /**
     * Process-wide instance handed out by `getInstance`; once set, every later caller gets this
     * same object.
     */
    protected static IStickersCollection 	instance;
    protected Context 						m_context;
    protected IPictureUpdater 				m_updater;
    /**
     * Sticker lookup by `getStickerName()`; if two stickers share a name, the later one replaces
     * the earlier value but keeps the earlier slot in iteration order.
     */
    protected LinkedHashMap<String, ISticker> m_stickersArrayByName;
    /**
     * Sticker lookup by `getToolID()`, and the source of both the count and the positional order.
     * A repeated ID takes one entry, so the size can be below the array length.
     */
    protected LinkedHashMap<Integer, ISticker> m_stickersArray;

    /**
     * Working order of all stickers; the maps are rebuilt from it after any reordering.
     */
    private ISticker[] stickers;
    /**
     * Tool IDs as decimal strings; `initialization` moves the matching stickers to the front in
     * this order.
     */
    private String[] ids;

    protected MultiStickersCollection(Context context, IPictureUpdater updater, String[] stickerNames)
    {
        super();
        this.ids = stickerNames;
        m_updater = updater;
        m_context = context;
        // Both maps must exist before `initialization()` runs, because it fills them.
        m_stickersArray = new LinkedHashMap<Integer, ISticker>();
        m_stickersArrayByName = new LinkedHashMap<String, ISticker>();
        initialization();
    }

    public static IStickersCollection getInstance(Context context, IPictureUpdater updater, String[] stickerNames){

        // The arguments only matter on the first call; later calls return the existing collection
        // even if the context, updater or names differ.
        if (instance == null) {
            instance = new MultiStickersCollection(context, updater, stickerNames);
        }
        return instance;
    }

    /**
     * Returns the saved permutation from `stickers/order.dat` if it can be read. Otherwise it
     * builds a new shuffle of 0..qty-1 and tries to save it so the next run reads back the same
     * order.
     */
    private static final int[] getRandomOrder(Context cnt, int qty) {
        int[] oRandomIds = null;

        try {

            ObjectInputStream inp =  new ObjectInputStream (new FileInputStream(cnt.getFilesDir().getAbsolutePath() + "/stickers/order.dat"));
            oRandomIds = (int[]) inp.readObject();
            inp.close();

        } catch (ClassNotFoundException | IOException ex) {
            ex.printStackTrace();
        }

        if (oRandomIds == null){

            Random rnd = new Random(System.currentTimeMillis());
            oRandomIds = new int[qty];
            for (int i = 0; i < qty; i++) {
                oRandomIds[i] = i;
            }
            // Shuffle array
            for (int x = qty-1; x > 0; x--)
            {
                int rand = rnd.nextInt(x+1);

                int tmp = oRandomIds[rand];
                oRandomIds[rand] =  oRandomIds[x];
                oRandomIds[x] = tmp;
            }

            try {
                File folder = new File(cnt.getFilesDir().getAbsolutePath() + "/stickers");
                if (!folder.exists()) {
                    if (!folder.mkdirs()) {
                        // If the folder can't be created, the new order is still returned but
                        // isn't saved, so the next call shuffles again.
                        return oRandomIds;
                    }
                }

                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(folder.getAbsolutePath()+"/order.dat"));
                oos.writeObject(oRandomIds);
                oos.flush();
                oos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return oRandomIds;
    }


    /**
     * Identity order: slot i gets index i, so stickers keep the order in which `initialization`
     * lists them.
     */
    private static final int[] getSimplyOrder(Context cnt, int qty) {

        int[] oOrderIds = new int[qty];
        for (int i = 0; i < qty; i++){
            oOrderIds[i] = i;
        }
        return oOrderIds;

    }

    /**
     * Exchanges two array slots in place; callers pass indexes within bounds.
     */
    private void swap(ISticker[] stickers, int oldPos, int targetPos){

        ISticker st = stickers[oldPos];
        stickers[oldPos] = stickers[targetPos];
        stickers[targetPos] = st;
    }

    @Override
    public ISticker getStickerByID(int id) {

        return m_stickersArray.get(id);
    }

    @Override
    public ISticker getStickerByName(String name) {

        return m_stickersArrayByName.get(name);
    }

    /**
     * Returns the sticker at position `num` in the ID map's insertion order by stepping the key
     * iterator `num`+1 times. With 114 entries, `num` 113 gives the last one and 114 gives null. A
     * negative `num` skips the loop and also returns null.
     */
    @Override
    public ISticker getStickerByNum(int num)
    {
        ISticker  st = null;

        int qty = m_stickersArray.size() - 1;
        if (num > qty) return null;

        Iterator<Integer> iter = m_stickersArray.keySet().iterator();

        for (int i = 0; i <= num; i++)
            st = m_stickersArray.get(iter.next());
        return st;
    }


    @Override
    public int getToolCount() {
        // Counts distinct tool IDs, not array slots.
        return m_stickersArray.size();
    }

    protected void initialization()
    {
        // The permutation decides the slot each new sticker goes into: the i-th constructed
        // sticker lands at `sourceorder[i]`. The 114 here must match the number of constructor
        // lines below, or the array overflows or keeps null slots.
        int[] sourceorder = getSimplyOrder(m_context, 114);

        // create all stickers
        stickers = new ISticker[sourceorder.length];
        int i = 0;
        stickers[sourceorder[i++]] = new sticker400230(m_context);
        stickers[sourceorder[i++]] = new sticker400231(m_context);
        stickers[sourceorder[i++]] = new sticker400232(m_context);
        stickers[sourceorder[i++]] = new sticker400233(m_context);
        stickers[sourceorder[i++]] = new  sticker400218(m_context);
        stickers[sourceorder[i++]] = new  sticker400220(m_context);
        stickers[sourceorder[i++]] = new  sticker400211(m_context);
        stickers[sourceorder[i++]] = new  sticker400194(m_context);
        stickers[sourceorder[i++]] = new  heart3(m_context);
        stickers[sourceorder[i++]] = new  sticker400205(m_context);
        stickers[sourceorder[i++]] = new  sticker400217(m_context);
        stickers[sourceorder[i++]] = new  glasses2(m_context);
        stickers[sourceorder[i++]] = new  sticker400212(m_context);
        stickers[sourceorder[i++]] = new  sm1_5(m_context);
        stickers[sourceorder[i++]] = new  sticker400179(m_context);
        stickers[sourceorder[i++]] = new  sticker400215(m_context);
        stickers[sourceorder[i++]] = new  sticker400214(m_context);
        stickers[sourceorder[i++]] = new  sticker400216(m_context);
        stickers[sourceorder[i++]] = new  sticker400206(m_context);
        stickers[sourceorder[i++]] = new  sticker400207(m_context);
        stickers[sourceorder[i++]] = new  sticker400208(m_context);
        stickers[sourceorder[i++]] = new  sticker400209(m_context);
        stickers[sourceorder[i++]] = new  sticker400210(m_context);
        stickers[sourceorder[i++]] = new  sticker400213(m_context);
        stickers[sourceorder[i++]] = new  sticker400172(m_context);
        stickers[sourceorder[i++]] = new  sticker400186(m_context);
        stickers[sourceorder[i++]] = new  sticker400196(m_context);
        stickers[sourceorder[i++]] = new  hsticker7(m_context);
        stickers[sourceorder[i++]] = new  heart1(m_context);
        stickers[sourceorder[i++]] = new  sticker400199(m_context);
        stickers[sourceorder[i++]] = new  sticker400166(m_context);
        stickers[sourceorder[i++]] = new  sticker400181(m_context);
        stickers[sourceorder[i++]] = new  sticker400183(m_context);
        stickers[sourceorder[i++]] = new  hsticker13(m_context);
        stickers[sourceorder[i++]] = new  hsticker17(m_context);
        stickers[sourceorder[i++]] = new  sticker400182(m_context);
        stickers[sourceorder[i++]] = new  sticker400178(m_context);
        stickers[sourceorder[i++]] = new  sticker400195(m_context);
        stickers[sourceorder[i++]] = new  tie1(m_context);
        stickers[sourceorder[i++]] = new  bouquet(m_context);
        stickers[sourceorder[i++]] = new  sticker400188(m_context);
        stickers[sourceorder[i++]] = new  sm1_2(m_context);
        stickers[sourceorder[i++]] = new  sticker400201(m_context);
        stickers[sourceorder[i++]] = new  hsticker19(m_context);
        stickers[sourceorder[i++]] = new  sticker400180(m_context);
        stickers[sourceorder[i++]] = new  gift_box1(m_context);
        stickers[sourceorder[i++]] = new  hat2(m_context);
        stickers[sourceorder[i++]] = new  party_hat2(m_context);
        stickers[sourceorder[i++]] = new  sm1_1(m_context);
        stickers[sourceorder[i++]] = new  sticker400170(m_context);
        stickers[sourceorder[i++]] = new  funnyface1(m_context);
        stickers[sourceorder[i++]] = new  gift_box2(m_context);
        stickers[sourceorder[i++]] = new  hat1(m_context);
        stickers[sourceorder[i++]] = new  hsticker1(m_context);
        stickers[sourceorder[i++]] = new  hsticker14(m_context);
        stickers[sourceorder[i++]] = new  hsticker9(m_context);
        stickers[sourceorder[i++]] = new  hsticker16(m_context);
        stickers[sourceorder[i++]] = new  hsticker2(m_context);
        stickers[sourceorder[i++]] = new  hsticker5(m_context);
        stickers[sourceorder[i++]] = new  wineglass1(m_context);
        stickers[sourceorder[i++]] = new  sticker400167(m_context);
        stickers[sourceorder[i++]] = new  sticker400187(m_context);
        stickers[sourceorder[i++]] = new  sticker400198(m_context);
        stickers[sourceorder[i++]] = new  sm1_15(m_context);
        stickers[sourceorder[i++]] = new  sticker400202(m_context);
        stickers[sourceorder[i++]] = new  glass1(m_context);
        stickers[sourceorder[i++]] = new  hsticker18(m_context);
        stickers[sourceorder[i++]] = new  hsticker6(m_context);
        stickers[sourceorder[i++]] = new  sticker400162(m_context);
        stickers[sourceorder[i++]] = new  sticker400163(m_context);
        stickers[sourceorder[i++]] = new  balloon2(m_context);
        stickers[sourceorder[i++]] = new  mustache2(m_context);
        stickers[sourceorder[i++]] = new  say_blue(m_context);
        stickers[sourceorder[i++]] = new  say_green(m_context);
        stickers[sourceorder[i++]] = new  sticker400171(m_context);
        stickers[sourceorder[i++]] = new  sticker400175(m_context);
        stickers[sourceorder[i++]] = new  sticker400193(m_context);
        stickers[sourceorder[i++]] = new  glasses1(m_context);
        stickers[sourceorder[i++]] = new  hsticker3(m_context);
        stickers[sourceorder[i++]] = new  hsticker8(m_context);
        stickers[sourceorder[i++]] = new  ice1(m_context);
        stickers[sourceorder[i++]] = new  party_hat1(m_context);
        stickers[sourceorder[i++]] = new  sticker400184(m_context);
        stickers[sourceorder[i++]] = new  sticker400200(m_context);
        stickers[sourceorder[i++]] = new  horn(m_context);
        stickers[sourceorder[i++]] = new  mustache1(m_context);
        stickers[sourceorder[i++]] = new  party_hat3(m_context);
        stickers[sourceorder[i++]] = new  sticker400173(m_context);
        stickers[sourceorder[i++]] = new  sticker400197(m_context);
        stickers[sourceorder[i++]] = new  balloon1(m_context);
        stickers[sourceorder[i++]] = new  clown1(m_context);
        stickers[sourceorder[i++]] = new  flower1(m_context);
        stickers[sourceorder[i++]] = new  hsticker15(m_context);
        stickers[sourceorder[i++]] = new  hsticker4(m_context);
        stickers[sourceorder[i++]] = new  sm1_7(m_context);
        stickers[sourceorder[i++]] = new  sticker400169(m_context);
        stickers[sourceorder[i++]] = new  sticker400177(m_context);
        stickers[sourceorder[i++]] = new  sticker400185(m_context);
        stickers[sourceorder[i++]] = new  burger1(m_context);
        stickers[sourceorder[i++]] = new  hair1(m_context);
        stickers[sourceorder[i++]] = new  sticker400176(m_context);
        stickers[sourceorder[i++]] = new  sticker400204(m_context);
        stickers[sourceorder[i++]] = new  hsticker10(m_context);
        stickers[sourceorder[i++]] = new  hsticker12(m_context);
        stickers[sourceorder[i++]] = new  sticker400164(m_context);
        stickers[sourceorder[i++]] = new  sticker400174(m_context);
        stickers[sourceorder[i++]] = new  sticker400203(m_context);
        stickers[sourceorder[i++]] = new  gift_bag1(m_context);
        stickers[sourceorder[i++]] = new  heart2(m_context);
        stickers[sourceorder[i++]] = new  hsticker11(m_context);
        stickers[sourceorder[i++]] = new  sticker400165(m_context);
        stickers[sourceorder[i++]] = new  sticker400168(m_context);
        stickers[sourceorder[i++]] = new  sticker400190(m_context);
        stickers[sourceorder[i++]] = new  sticker400192(m_context);

        //build stickers order
        if (ids != null && ids.length>0 &&  !ids[0].equals("") ){
            for (int k = 0; k < ids.length; k++) {
                int id = Integer.parseInt(ids[k].trim());
                // The search only starts at k, so a sticker already pinned to an earlier position
                // isn't pulled back. Example: if `ids[0]` matches the sticker at index 5, slots 0
                // and 5 swap, and the sticker that was at 0 moves to 5.
                for (int j = k; j < stickers.length; j++) {
                    // When the match is already at k, nothing is swapped. If `ids` is longer than
                    // the array, the inner loop doesn't run for those k.
                    if (stickers[j].getToolID() == id && k != j && k < stickers.length) {
                        swap(stickers, k, j);
                        break;
                    }
                }
            }
        }


        Log.d("Resources", "Total stickers: " + stickers.length);
        // Rebuilds both indexes in the final array order, which fixes the order `getStickerByNum`
        // returns.
        for (int k = 0; k < stickers.length; k++){
            System.out.println(k);
            ISticker st = stickers[k];

			/* Build get by name */
            m_stickersArrayByName.put(st.getStickerName(), st);
			/* Build by id */
            m_stickersArray.put(st.getToolID(), st);


        }
    }


    @Override
    public void setRandom(boolean isRandom) {
        // set stickers to random order

        if (isRandom) {

            // `shuffleCollections` permutes `this.stickers` itself and returns that same array, so
            // the local `stickers` and the field refer to one array in the new order.
            ISticker[] stickers = shuffleCollections(this.stickers);

            // Both maps are cleared before refilling so that insertion order follows the shuffled
            // array rather than the previous order.
            m_stickersArrayByName.clear();
            m_stickersArray.clear();

            for (int i = 0; i < stickers.length; i++){
                System.out.println(i);
                ISticker st = this.stickers[i];

                /* Build get by name */
                m_stickersArrayByName.put(st.getStickerName(), st);
                /* Build by id */
                m_stickersArray.put(st.getToolID(), st);
            }
        }
    }

    /**
     * `Arrays.asList` is a fixed-size view backed by the array, so `Collections.shuffle` reorders
     * the caller's array directly. `toArray(array)` copies the same elements back into that array,
     * which is large enough, and returns it.
     */
    protected ISticker[] shuffleCollections(ISticker[] array){

        List<ISticker> arrList = Arrays.asList(array);

        Collections.shuffle(arrList);
        return arrList.toArray(array);
    }
}
