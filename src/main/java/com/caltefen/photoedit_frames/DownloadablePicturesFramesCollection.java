/*
 * Builds a fixed list of 87 frame tools, lets a caller pull chosen frame IDs to the front, marks
 * every fifth slot as premium, and serves frames by position or by tool ID. The constructor stores
 * the ID list and then calls updateFrames, which reads the purchase flag from shared preferences
 * and runs initFrames, so ids must be set before that call. The built array is kept in frames and
 * appended to the inherited m_framesArray, which every lookup reads. setRandom later takes those
 * same objects out of m_framesArray and reinserts them shuffled after a leading count of entries.
 */
package com.caltefen.photoedit_frames;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.caltefen.photoeditor_core.frames.BasePictureFramesCollection;
import com.caltefen.photoeditor_core.frames.IPicturesFrame;
import com.caltefen.photoeditor_core.frames.IPicturesFramesCollection;
import com.caltefen.photoeditor_filters.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DownloadablePicturesFramesCollection
					extends BasePictureFramesCollection
					implements IPicturesFramesCollection
{
	/**
	 * Frame IDs as strings, parsed with Integer.parseInt in initFrames; null, an empty array or a
	 * first entry of "" means no reordering.
	 */
	private String[] ids;
	/**
	 * The built-in frames in their current order; setRandom reshuffles this array in place and
	 * also uses it to find those frames in m_framesArray.
	 */
	private IPicturesFrame[] frames;
	
	public DownloadablePicturesFramesCollection(Context context, String[] ids) 
	{
		super(context);
		this.ids = ids;
		updateFrames();
	}
	
	/**
	 * Returns a permutation of 0..fCnt-1 that persists across runs: it first tries to read an int
	 * array from frames/order.dat under the app files directory, and builds and saves a new
	 * shuffle only if that read fails. A stored array is returned as read, with no check that its
	 * length equals fCnt.
	 */
	private static final int[] getRandomOrder(Context context, int fCnt)
	{
		int[] order = null;
		try 
		{
			ObjectInputStream inputStream = new ObjectInputStream(
					new FileInputStream(context.getFilesDir().getAbsolutePath() + "/frames/order.dat"));
			order = (int[])inputStream.readObject();
				  inputStream.close();
		} 
		catch (IOException | ClassNotFoundException e) 
		{
			// A missing or unreadable file only logs the trace and leaves order null, which sends
			// control to the fresh shuffle below.
			e.printStackTrace();
		}
		if (order == null)
		{
			Random rnd = new Random(System.currentTimeMillis());
				   order = new int[fCnt];
			for (int i = 0; i < fCnt; i++)
				order[i] = i;
			
	        // Fisher–Yates shuffle: for i from the end down to 1, swap slot i with a random slot
	        // in 0..i. For fCnt 3, starting from [0,1,2], picking index 0 at i=2 gives [2,1,0],
	        // and picking 1 at i=1 leaves it unchanged.
	        for (int i = fCnt - 1; i > 0; i--) 
	        {
	            int index = rnd.nextInt(i + 1);
	            int a = order[index];
	            order[index] = order[i];
	            order[i] = a;
	        }
	        try 
	        {
	        	File file = new File(context.getFilesDir().getAbsolutePath() + "/frames");
	        	// The directory is created if absent; if mkdirs fails, the order is still returned
	        	// but not saved, so the next call shuffles again.
	        	if (file.exists() || file.mkdirs())
	        	{
					ObjectOutputStream outputStream = new ObjectOutputStream(
							new FileOutputStream(file.getAbsolutePath() + "/order.dat"));
	        		outputStream.writeObject(order);
							   outputStream.flush();
							   outputStream.close();
	        	}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return order;
	}
	
	/**
	 * Identity order 0..fCnt-1.
	 */
	private static final int[] getSimplyOrder(Context context, int fCnt)
	{
		int[] order = new int[fCnt];
		for (int i = 0; i < fCnt; i++)
			order[i] = i;
		return order;
	}
	
	private void swap (IPicturesFrame[] arr, int a, int b)
	{
		IPicturesFrame fa = arr[a];
		arr[a] = arr[b];
		arr[b] = fa;
	}
	
	@Override
	public IPicturesFrame getFrameByID(int id) 
	{
		// Linear search over the current list; returns the first frame whose tool ID matches, or
		// null when none does.
		for (int i = 0; i < m_framesArray.size(); i++)
			if (m_framesArray.get(i).getToolID() == id)
				return m_framesArray.get(i);
		return null;
	}
	
	@Override
	public IPicturesFrame getFrameByNum(int number)
	{
		// An index past the end gives null instead of an exception.
		if (number >= m_framesArray.size())
			return null;
		return m_framesArray.get(number);
	}
	
	@Override
	public int getToolCount()
	{
		return m_framesArray.size();
	}
	
	
	@Override
	protected void initFrames() 
	{
		super.initFrames();
		// With the identity order, order[k] equals k, so each frame below lands at the position
		// where it is listed; the count 87 must equal the number of assignments, or unfilled slots
		// stay null.
		int[] order = getSimplyOrder(m_context, 87);
		frames = new IPicturesFrame[order.length];
		frames[order[0]] = new StaticPictureFrame100185(m_context);
		frames[order[1]] = new StaticPictureFrame100204(m_context);
		frames[order[2]] = new StaticPictureFrame100205(m_context);
		frames[order[3]] = new Downloadableframe100203(m_context);
		frames[order[4]] = new DownloadableFrame64(m_context);
		frames[order[5]] = new Downloadableframe100187(m_context);
		frames[order[6]] = new DownloadableFrame55(m_context);
		frames[order[7]] = new DownloadableFrame56(m_context);
		frames[order[8]] = new Downloadableframe100155(m_context);
		frames[order[9]] = new Downloadableframe100157(m_context);
		frames[order[10]] = new Downloadableframe100186(m_context);
		frames[order[11]] = new DownloadableFrame13(m_context);
		frames[order[12]] = new DownloadableFrame58(m_context);
		frames[order[13]] = new DownloadableFrame60(m_context);
		frames[order[14]] = new Downloadableframe100170(m_context);
		frames[order[15]] = new DownloadableFrame8(m_context);
		frames[order[16]] = new Downloadableframe100127(m_context);
		frames[order[17]] = new Downloadableframe100122(m_context);
		frames[order[18]] = new Downloadableframe100156(m_context);
		frames[order[19]] = new Downloadableframe100167(m_context);
		frames[order[20]] = new DownloadableFrame66(m_context);
		frames[order[21]] = new Downloadableframe100165(m_context);
		frames[order[22]] = new Downloadableframe100119(m_context);
		frames[order[23]] = new Downloadableframe100169(m_context);
		frames[order[24]] = new Downloadableframe100115(m_context);
		frames[order[25]] = new Downloadableframe100120(m_context);
		frames[order[26]] = new DownloadableFrame1(m_context);
		frames[order[27]] = new DownloadableFrame10(m_context);
		frames[order[28]] = new Downloadableframe100172(m_context);
		frames[order[29]] = new DownloadableFrame11(m_context);
		frames[order[30]] = new Downloadableframe100123(m_context);
		frames[order[31]] = new Downloadableframe100152(m_context);
		frames[order[32]] = new Downloadableframe100158(m_context);
		frames[order[33]] = new Downloadableframe100171(m_context);
		frames[order[34]] = new Downloadableframe100125(m_context);
		frames[order[35]] = new DownloadableFrame63(m_context);
		frames[order[36]] = new Downloadableframe100160(m_context);
		frames[order[37]] = new DownloadableFrame54(m_context);
		frames[order[38]] = new Downloadableframe100164(m_context);
		frames[order[39]] = new Downloadableframe100174(m_context);
		frames[order[40]] = new DownloadableFrame2(m_context);
		frames[order[41]] = new DownloadableFrame59(m_context);
		frames[order[42]] = new DownloadableFrame65(m_context);
		frames[order[43]] = new DownloadableFrame18(m_context);
		frames[order[44]] = new Downloadableframe100128(m_context);
		frames[order[45]] = new Downloadableframe100163(m_context);
		frames[order[46]] = new Downloadableframe100166(m_context);
		frames[order[47]] = new Downloadableframe100124(m_context);
		frames[order[48]] = new DownloadableFrame33(m_context);
		frames[order[49]] = new DownloadableFrame26(m_context);
		frames[order[50]] = new DownloadableFrame4(m_context);
		frames[order[51]] = new DownloadableFrame34(m_context);
		frames[order[52]] = new Downloadableframe100154(m_context);
		frames[order[53]] = new Downloadableframe100159(m_context);
		frames[order[54]] = new Downloadableframe100116(m_context);
		frames[order[55]] = new Downloadableframe100114(m_context);
		frames[order[56]] = new DownloadableFrame32(m_context);
		frames[order[57]] = new Downloadableframe100161(m_context);
		frames[order[58]] = new DownloadableFrame12(m_context);
		frames[order[59]] = new DownloadableFrame17(m_context);
		frames[order[60]] = new DownloadableFrame36(m_context);
		frames[order[61]] = new DownloadableFrame53(m_context);
		frames[order[62]] = new Downloadableframe100153(m_context);
		frames[order[63]] = new DownloadableFrame15(m_context);
		frames[order[64]] = new DownloadableFrame19(m_context);
		frames[order[65]] = new DownloadableFrame35(m_context);
		frames[order[66]] = new Downloadableframe100121(m_context);
		frames[order[67]] = new Downloadableframe100126(m_context);
		frames[order[68]] = new DownloadableFrame5(m_context);
		frames[order[69]] = new DownloadableFrame61(m_context);
		frames[order[70]] = new Downloadableframe100118(m_context);
		frames[order[71]] = new DownloadableFrame20(m_context);
		frames[order[72]] = new DownloadableFrame21(m_context);
		frames[order[73]] = new Downloadableframe100162(m_context);
		frames[order[74]] = new Downloadableframe100168(m_context);
		frames[order[75]] = new DownloadableFrame14(m_context);
		frames[order[76]] = new Downloadableframe100117(m_context);
		frames[order[77]] = new DownloadableFrame6(m_context);
		frames[order[78]] = new DownloadableFrame16(m_context);
		frames[order[79]] = new Downloadableframe100173(m_context);
		frames[order[80]] = new Downloadableframe100151(m_context);
		frames[order[81]] = new DownloadableFrame57(m_context);
		frames[order[82]] = new DownloadableFrame3(m_context);
		frames[order[83]] = new DownloadableFrame7(m_context);
		frames[order[84]] = new  StaticPictureFrame100206(m_context);
		frames[order[85]] = new  StaticPictureFrame62(m_context);
		frames[order[86]] = new  StaticPictureFrame9(m_context);
		
	    // Move the frames listed in ids to the front, in the given order
	    if (ids != null && ids.length > 0 && !ids[0].equals(""))
	    {
	    	// For each position i, search from i onward for the frame with the i-th ID and swap it
	    	// into slot i, so frames already placed stay put. Example: ids {"66","7"} moves
	    	// DownloadableFrame66 from 20 to 0 and DownloadableFrame7 from 83 to 1. An ID with no
	    	// match leaves slot i as it is, and a non-numeric entry makes parseInt throw
	    	// NumberFormatException.
	    	for (int i = 0; i < ids.length; i++)
	    	{
	    		int id = Integer.parseInt(ids[i].trim());
	    		allFor:
	    		for (int j = i; j < frames.length; j++)
	    		{
	    			if (frames[j].getToolID() == id && i != j && i < frames.length)
	    			{
	    				swap(frames, i, j);
	    				break allFor;
	    			}
	    		}
	    	}
	    }
	    // Every fifth frame, starting at index 4, is premium
	    for (int i = 4; i < frames.length; i+=5)
	    	frames[i].setPremium(true);

		// With 87 frames, the loop above marks indices 4, 9, …, 84, which is 17 frames, chosen by
		// position after the ID reordering.
		Log.d("Resources", "Total frames: " + frames.length);
		
		// Appends to the inherited list that the lookups above read.
		m_framesArray.addAll(Arrays.asList(frames));
	}

	@Override
	public void setRandom(boolean mix)
	{
		// When mix is false, nothing changes. When it is true, the built-in frames are taken out
		// and put back shuffled after the first count entries (the downloaded frames).
		if (mix)
		{
			// count is where the reshuffled frames are inserted; with no dnldFrm it stays 0 and
			// they go to the front. addAll throws IndexOutOfBoundsException if count exceeds the
			// size left after removal.
			int count = 0;
			if (dnldFrm != null)
				count = dnldFrm.getResourcesCount();
			
			// Removes the built-in frame objects by equality, so only the other entries remain
			// before reinsertion.
			m_framesArray.removeAll(Arrays.asList(frames));
			m_framesArray.addAll(count, 
					Arrays.asList(shuffleCollections(frames)));
		}
	}
	
	/**
	 * Shuffles ar in place and returns the same array, because Arrays.asList is backed by ar and
	 * toArray copies the same order back. Premium flags stay on the frame objects, so after a
	 * shuffle they no longer fall on every fifth slot.
	 */
	protected IPicturesFrame[] shuffleCollections(IPicturesFrame[] ar) 
	{   
		List <IPicturesFrame> list = Arrays.asList(ar);
		Collections.shuffle(list);
	    list.toArray(ar);
	    return ar;
	} 
	
	@Override
	public void updateFrames() 
	{
		// The preferences file name and the key both come from string resources, and a missing key
		// counts as not bought.
		String prefsKey = m_context.getString(R.string.premium_frames_settings);
    	SharedPreferences preferences = m_context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
    	String frmsBoughtKey = m_context.getString(R.string.premium_frames_bought_key);
		m_frmsBought = preferences.getBoolean(frmsBoughtKey, false);
		
		// Rebuilds the frame list after the flag has been read.
		initFrames();
	}
	
}
