/*
 * Builds a fixed list of thirty collage grid descriptions and serves them by position, by tool ID
 * and by iteration. Construction runs the base constructor, then initCollages, which creates each
 * description with the inherited m_context and appends it to the inherited m_collagesArray. Each
 * description lands in the slot named by an order array. With the identity order from
 * getSimplyOrder, the slots follow the listed sequence. After placement, every fifth slot is
 * flagged premium. A second helper can instead produce a shuffled permutation and keep it in app
 * storage so it stays the same across calls.
 */
package com.caltefen.photoedit_grides;

import android.content.Context;
import android.util.Log;

import com.caltefen.photoedit_collages.base1;
import com.caltefen.photoedit_collages.base10;
import com.caltefen.photoedit_collages.base11;
import com.caltefen.photoedit_collages.base12;
import com.caltefen.photoedit_collages.base13;
import com.caltefen.photoedit_collages.base14;
import com.caltefen.photoedit_collages.base15;
import com.caltefen.photoedit_collages.base16;
import com.caltefen.photoedit_collages.base17;
import com.caltefen.photoedit_collages.base2;
import com.caltefen.photoedit_collages.base3;
import com.caltefen.photoedit_collages.base4;
import com.caltefen.photoedit_collages.base5;
import com.caltefen.photoedit_collages.base6;
import com.caltefen.photoedit_collages.base7;
import com.caltefen.photoedit_collages.base9;
import com.caltefen.photoedit_collages.grid2_200002_full;
import com.caltefen.photoedit_collages.grid2_200003_full;
import com.caltefen.photoedit_collages.grid2_200005_full;
import com.caltefen.photoedit_collages.grid2_200006_full;
import com.caltefen.photoedit_collages.grid2_200007_full;
import com.caltefen.photoedit_collages.grid2_200024_full;
import com.caltefen.photoedit_collages.grid2_200025_full;
import com.caltefen.photoedit_collages.grid2_200026_full;
import com.caltefen.photoedit_collages.grid2_200027_full;
import com.caltefen.photoedit_collages.grid2_200028_full;
import com.caltefen.photoedit_collages.grid2_200029_full;
import com.caltefen.photoedit_collages.grid2_200030_full;
import com.caltefen.photoedit_collages.grid2_200031_full;
import com.caltefen.photoedit_collages.grid2_200032_full;
import com.caltefen.photoeditor_core.collage.BaseCollagesCollection;
import com.caltefen.photoeditor_core.collage.ICollageDescrCollection;
import com.caltefen.photoeditor_core.collage.ICollageDescription;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

public class GridsCollections extends BaseCollagesCollection
		implements ICollageDescrCollection
{
	public GridsCollections (Context ctx)
	{
		super(ctx);
		
		// This runs after the base constructor because initCollages reads m_context and appends to
		// m_collagesArray, both inherited.
		initCollages();
	}

	@Override
	public ICollageDescription getCollageDescrByID (int randomID) 
	{
		// This is a linear scan that returns the first description whose tool ID matches. If
		// nothing matches, the loop ends and null is returned.
		for (int i = 0; i < m_collagesArray.size(); i++)
		{
			if (m_collagesArray.get(i).getToolID() == randomID)
				return m_collagesArray.get(i);
		}
		
		return null;
	}

	@Override
	public ICollageDescription getCollageDescrByName(String actionName) 
	{
		return null;
	}

	@Override
	public ICollageDescription getCollageDescrByNum(int num) 
	{
		// Only the upper bound is checked, so an index at or past the end gives null. For example,
		// num 30 with 30 entries returns null.
		if (num >= m_collagesArray.size())
			return null;
		
		return m_collagesArray.get(num);
	}
	
	/**
	 * Returns a permutation of 0..size-1. It reuses the int array stored in grids/order.dat under
	 * the app files directory when that file can be read. Otherwise it builds a new permutation
	 * and tries to save it there.
	 */
	private static final int[] getRandomOrder (Context ctx, int size)
	{
		int[] order = null;
		Random rnd;
		
		ObjectInputStream objStream = null;
		
		try 
		{
			// Any IOException or ClassNotFoundException on this read leaves order null, so the
			// method falls through to building a fresh permutation.
			objStream = new ObjectInputStream(new FileInputStream(ctx.getFilesDir().getAbsolutePath() + "/grids/order.dat"));
			order = (int[])objStream.readObject();
			objStream.close();
		} 
		catch (IOException | ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		if (order == null)
		{
			int tmpVal;
			
			// The seed is the current time, so each new permutation generally differs from the
			// last.
			rnd = new Random(System.currentTimeMillis());
			order = new int[size];
			
			for (int i = 0; i < order.length; i++)
				order[i] = i;
			
			// Fisher-Yates shuffle
			for (int i = size - 1; i > 0; i--)
			{
				// The index is drawn from 0..i inclusive, so element i may stay where it is. For
				// size 3, i=2 draws from 0..2 and then i=1 draws from 0..1, which gives 3×2
				// equally likely outcomes, one per permutation.
				int index = rnd.nextInt(i + 1);

				tmpVal = order[index];
				order[index] = order[i];
				order[i] = tmpVal;
			}
			
			File objFile;
			
			try
			{
				objFile = new File(ctx.getFilesDir().getAbsolutePath() + "/grids");
				if (!objFile.exists())
				{
					// If the directory cannot be created, the shuffled order is returned unsaved,
					// and the next call will shuffle again.
					if (!objFile.mkdirs())
						return order;
				}
				// The file is written to the same path the read above uses, so later calls load
				// this order instead of reshuffling.
				ObjectOutputStream outStream = new ObjectOutputStream(new FileOutputStream(objFile.getAbsolutePath() + "/order.dat"));
				outStream.writeObject(order);
				outStream.flush();
				outStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return order;
	}

	private static final int[] getSimplyOrder (Context ctx, int size)
	{
		// This is the identity permutation, for example [0,1,2] for size 3.
		int[] order = new int[size];
		
		for (int i = 0; i < order.length; i++)
			order[i] = i;
		
		return order;
	}

	@Override
	protected void initCollages()
	{
		ICollageDescription tmpArray[];
		// The size must be at least 30, because the assignments below index order[0] through
		// order[29]. A smaller value throws ArrayIndexOutOfBoundsException.
		int order[] = getSimplyOrder(m_context, 30);
		
		tmpArray = new ICollageDescription[order.length];
		
		// Each description is stored at tmpArray[order[k]]. With the identity order, base3 lands
		// at index 0 and base1 at index 1. A shuffled order would permute these positions.
		tmpArray[order[0]] = new base3(m_context);
		tmpArray[order[1]] = new base1(m_context);
		tmpArray[order[2]] = new grid2_200026_full(m_context);
		tmpArray[order[3]] = new base4(m_context);
		tmpArray[order[4]] = new grid2_200032_full(m_context);
		
		tmpArray[order[5]] = new grid2_200030_full(m_context);
		tmpArray[order[6]] = new base14(m_context);
		tmpArray[order[7]] = new grid2_200006_full(m_context);
		tmpArray[order[8]] = new base16(m_context);
		tmpArray[order[9]] = new grid2_200007_full(m_context);
		
		tmpArray[order[10]] = new base17(m_context);
		tmpArray[order[11]] = new base5(m_context);
		tmpArray[order[12]] = new grid2_200005_full(m_context);
		tmpArray[order[13]] = new base7(m_context);
		tmpArray[order[14]] = new base11(m_context);
		
		tmpArray[order[15]] = new grid2_200002_full(m_context);
		tmpArray[order[16]] = new base15(m_context);
		tmpArray[order[17]] = new grid2_200025_full(m_context);
		tmpArray[order[18]] = new base2(m_context);
		tmpArray[order[19]] = new grid2_200028_full(m_context);

		tmpArray[order[20]] = new grid2_200029_full(m_context);
		tmpArray[order[21]] = new base9(m_context);
		tmpArray[order[22]] = new grid2_200024_full(m_context);
		tmpArray[order[23]] = new base10(m_context);
		tmpArray[order[24]] = new grid2_200027_full(m_context);
		
		tmpArray[order[25]] = new base13(m_context);
		tmpArray[order[26]] = new grid2_200031_full(m_context);
		tmpArray[order[27]] = new base6(m_context);
		tmpArray[order[28]] = new grid2_200003_full(m_context);
		tmpArray[order[29]] = new base12(m_context);		
		
		// every fifth grid is premium
		for (int i = 4; i < tmpArray.length; i += 5)
			tmpArray[i].setPremium(true);
		
		Log.d("Resources", "Total grids: " + tmpArray.length);
		
		// The descriptions are appended to the inherited list rather than replacing it. Slots 4,
		// 9, 14, 19, 24 and 29 (six entries) already carry the premium flag at this point.
		m_collagesArray.addAll(Arrays.asList(tmpArray));
	}

	@Override
	public void setRandom(boolean random)
	{
	}

	@Override
	public Iterator<ICollageDescription> iterator()
	{
		return m_collagesArray.iterator();
	}

	@Override
	public int getToolCount() 
	{
		// This counts the descriptions currently held in m_collagesArray.
		return m_collagesArray.size();
	}
}
