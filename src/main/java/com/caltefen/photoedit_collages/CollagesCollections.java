package com.caltefen.photoedit_collages;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.caltefen.photoeditor_core.collage.BaseCollagesCollection;
import com.caltefen.photoeditor_core.collage.ICollageDescrCollection;
import com.caltefen.photoeditor_core.collage.ICollageDescription;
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
import java.util.List;
import java.util.Random;

/**
 * Keeps every registered collage in display order; getInstance shares one instance per process.
 */
public class CollagesCollections extends BaseCollagesCollection implements ICollageDescrCollection {
	
	protected static ICollageDescrCollection instance = null;
	
	/**
	 * construct array with all registered collages.
	 * @param context
	 */
	protected CollagesCollections(Context context, IPictureUpdater updater, String[] ids) {
		super(context);
		this.ids = ids;
		// ids is assigned before this call because initCollages reads it to reorder the collages.
		initCollages();
		
		mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, PREFERENCES_MODE);
	}
	
	/**
	 * Only the first call builds the collection; later calls return it and ignore their context
	 * and ids.
	 */
	public static ICollageDescrCollection getInstance(Context context, String[] ids) {
		if (instance == null) {
			instance = new CollagesCollections(context, null, ids);
		}
		return instance;
	}
	
	// define constants for Shared Preferences
	// collage order
	private static final String PREFERENCES_NAME = "collages_order";
	private static final int PREFERENCES_MODE = Context.MODE_PRIVATE;

	/**
	 * Reuses the order stored in files/collages/order.dat; when none can be read, builds a
	 * time-seeded shuffle of 0..size-1 and stores it so later runs get the same order. A stored
	 * array is returned as read; size applies only to a newly generated order.
	 */
	private static final int[] getRandomOrder(Context context, int size) {
		int[] order = null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(context.getFilesDir().getAbsolutePath() + "/collages/order.dat"));
			order = (int[])in.readObject();
			in.close();
		} catch (IOException|ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		if(order == null) {
		
			long seed = System.currentTimeMillis();
			Random rnd = new Random(seed);
			
			order = new int[size];
			
			for(int i=0; i<size; i++)
				order[i] = i;
			
			// Each step swaps slot i with a random j in 0..i. For size 3, i=2 picks j from 0..2,
			// then i=1 picks j from 0..1.
			for(int i=size-1; i>0; i--){
				int j = rnd.nextInt(i+1);
				int t = order[j];
				order[j] = order[i];
				order[i] = t;
			}
			
			try {
				File tmp = new File(context.getFilesDir().getAbsolutePath() + "/collages");
				// A write failure is only logged; the generated order is still returned.
				if(tmp.exists() || tmp.mkdirs()) {
	        		ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(tmp.getAbsolutePath() + "/order.dat"));
	    			os.writeObject(order);
	    			os.flush();
	    			os.close();
	    		}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return order;
	}
	
	/**
	 * Identity order, so each collage lands in the slot of its listing position.
	 */
	private static final int[] getSimplyOrder(Context context, int size) {
		int[] order = new int[size];
		for(int i=0; i<size; i++)
			order[i] = i;
		
		return order;
	}
	
	
	
	/**
	 * array with all registered collages.
	 */
	ICollageDescription [] collages;
	private String[] ids = null;
	
	private final SharedPreferences mSharedPreferences;
	
	private void swap(ICollageDescription[] collages, int val1, int val2) {
		ICollageDescription swap = collages[val1];
		collages[val1] = collages[val2];
		collages[val2] = swap;
	}
	
	/**
	 * Return collage by collage ID.
	 * 
	 * @param ID
	 * 		ID of collage.
	 * @return
	 * 		collage description instance or <b>null</b> if collage not found. 
	 */
	@Override
	public ICollageDescription getCollageDescrByID(int ID) {
		// Returns the first match in list order.
		for(int i=0; i<m_collagesArray.size(); i++){
			if(m_collagesArray.get(i).getToolID() == ID)
				return m_collagesArray.get(i);
		}
		return null;
	}
	
	/**
	 * Return collage by collage name.
	 * 
	 * @param Name
	 * 		Name of collage.
	 * @return
	 * 		collage description instance or <b>null</b> if collage not found. 
	 */
	@Override
	public ICollageDescription getCollageDescrByName(String Name) {
		for(int i=0; i<m_collagesArray.size(); i++){
			if(m_collagesArray.get(i).getCollageName().equals(Name))
				return m_collagesArray.get(i);
		}
		return null;
	}
			
	/**
	 * Return collage by number in array.
	 * 
	 * @param num
	 * 		Number of collage in array of collages.
	 * @return
	 * 		collage description instance or <b>null</b> if collage not found. 
	 */
	@Override
	public ICollageDescription getCollageDescrByNum(int num) {
		// Indexes at or past the end give null.
		if(num >= m_collagesArray.size())
			return null;
		
		return m_collagesArray.get(num);
	}
	
	
	/**
	 * Return count of collages.
	 * 
	 * @return
	 * 		Count of collages.
	 */
	@Override
	public int getToolCount() {
		return m_collagesArray.size();
	}
	
	
	/**
	 * Initialize and register all collages.
	 */
	@Override
	protected void initCollages() {
		super.initCollages ();
		// Must equal the number of assignments below, or the array overflows or keeps null slots.
		final int arrLen = 34;
		int[] arr = getSimplyOrder(m_context, arrLen);

		collages = new ICollageDescription[arr.length];
		int i = 0;
		collages[arr[i++]] = new heart1_collages(m_context);
		collages[arr[i++]] = new collage300051(m_context);
		collages[arr[i++]] = new collage400006(m_context);
		collages[arr[i++]] = new collage400007(m_context);
		collages[arr[i++]] = new collage300053(m_context);
		collages[arr[i++]] = new collage400008(m_context);
		collages[arr[i++]] = new collage400009(m_context);
		collages[arr[i++]] = new collage300045(m_context);
		collages[arr[i++]] = new collage300065(m_context);
		collages[arr[i++]] = new collage300066(m_context);
		collages[arr[i++]] = new collage300067(m_context);
		collages[arr[i++]] = new collage300046(m_context);
		collages[arr[i++]] = new heart4_collages(m_context);
		collages[arr[i++]] = new collage300060(m_context);
		collages[arr[i++]] = new collage300050(m_context);
		collages[arr[i++]] = new collage300059(m_context);
		collages[arr[i++]] = new collage300044(m_context);
		collages[arr[i++]] = new collage300047(m_context);
		collages[arr[i++]] = new heart3_collages(m_context);
		collages[arr[i++]] = new collage300043(m_context);
		collages[arr[i++]] = new collage300058(m_context);
		collages[arr[i++]] = new collage300064(m_context);
		collages[arr[i++]] = new collage300061(m_context);
		collages[arr[i++]] = new collage300052(m_context);
		collages[arr[i++]] = new collage300049(m_context);
		collages[arr[i++]] = new collage300063(m_context);
		collages[arr[i++]] = new collage300054(m_context);
		collages[arr[i++]] = new collage300062(m_context);
		collages[arr[i++]] = new heart2_collages(m_context);
		collages[arr[i++]] = new collage300048(m_context);
		collages[arr[i++]] = new collage300057(m_context);
		collages[arr[i++]] = new heart5_collages(m_context);
		collages[arr[i++]] = new collage300055(m_context);
		collages[arr[i++]] = new collage300056(m_context);
		
		// move collages with the given IDs to the front, in the given order
		if (ids != null && ids.length > 0 && !ids[0].equals("")){
			for (int j = 0; j < ids.length; j++){
				int id = Integer.parseInt(ids[j].trim());
				// The search starts at j so collages already moved to the front stay put. For ids
				// {"300056","300044"}, 300056 ends at index 0 and 300044 at index 1. An unknown id
				// changes nothing; a non-numeric id throws NumberFormatException.
				for (int z = j; z < collages.length; z++){
					if (collages[z].getToolID() == id){
						if (j != z && j < collages.length){
							swap(collages, j, z);
							break;
						}
					}
				}
			}
		}
		
		// every fifth collage, starting at index 4, is premium
		for(int k = 4; k < collages.length; k += 5) {
			collages[k].setPremium(true);
		}
		
		Log.d("Resources", "Total collages: " + this.collages.length);
		
		m_collagesArray.addAll(Arrays.asList(collages));
	}
	
	@Override
	public Iterator<ICollageDescription> iterator() {
		return m_collagesArray.iterator();
	}
	
	protected ICollageDescription[] shuffleCollections(ICollageDescription[] arr) {
		// The list is a view of arr, so the shuffle reorders arr itself, including the collages
		// field passed in by setRandom.
		List<ICollageDescription> arr_list = Arrays.asList(arr);
		Collections.shuffle(arr_list);
		arr_list.toArray(arr);
		return arr;
	}
	
	@Override
	public void setRandom(boolean value) {
		// The built-in collages are taken out and go back shuffled at index count, after the
		// downloaded resources, or at 0 when dnldColl is null. false leaves the list unchanged.
		if (value) {
			int count = (this.dnldColl != null) ? this.dnldColl.getResourcesCount() : 0;
			this.m_collagesArray.removeAll(Arrays.asList(collages));
			this.m_collagesArray.addAll(count, Arrays.asList(shuffleCollections(collages)));
		}
	}
}
