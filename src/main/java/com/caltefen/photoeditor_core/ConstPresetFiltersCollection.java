/*
 * Holds nineteen fixed presets, each a JSON array string that lists filter steps in order; each
 * object's "name" picks a step and its other keys carry string parameters. The constructor builds
 * a per-instance ordering of these presets: slot 0 is always the empty preset and the other
 * eighteen slots get the remaining presets in random order. Callers read the ordering through
 * getFilteringRule and getFilteringRulessCount, which both rely only on m_filteringRules.
 */
package com.caltefen.photoeditor_core;

import java.util.Random;

class ConstPresetFiltersCollection implements IPresetFilteringRules
{
	/**
	 * The ordering for this instance, always 19 entries long, with rule1 at index 0 and each of
	 * the 19 distinct presets appearing exactly once.
	 */
	final private String[] m_filteringRules;

	/**
	 * An empty array, so this preset contains no steps; the constructor pins it at index 0.
	 */
	private final static String rule1 = "[]";
	/**
	 * rule2 through rule15 share the same brightness/contrast and sharpen steps and end with a
	 * "frame3" entry, and they differ in an optional colour step and in the frame "num" value.
	 */
	private final static String rule2 = "[" +
	        		"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
	        		"{\"name\":\"sharp\",\"value\":\"7\"}," +
	        		"{\"scale\":\"1.0\",\"num\":\"2\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
	        		"]";
	private final static String rule3 = "[" +
    		"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
    		"{\"name\":\"sharp\",\"value\":\"7\"}," +
    		"{\"scale\":\"1.0\",\"num\":\"4\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
    		"]";
	private final static String rule4 = "[" +
    		"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
    		"{\"name\":\"sharp\",\"value\":\"7\"}," +
    		"{\"name\":\"vivid2\"}," +
    		"{\"scale\":\"1.0\",\"num\":\"17\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
    		"]";
	private final static String rule5 = "[" +
    		"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
    		"{\"name\":\"sharp\",\"value\":\"7\"}," +
    		"{\"name\":\"vivid2\"}," +
    		"{\"scale\":\"1.0\",\"num\":\"11\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
    		"]";
	private final static String rule6 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"sharp\",\"value\":\"7\"}," +
			"{\"name\":\"vivid2\"}," +
			"{\"scale\":\"1.0\",\"num\":\"15\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
			"]";
	private final static String rule7 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"sharp\",\"value\":\"7\"}," +
			"{\"name\":\"vivid2\"}," +
			"{\"scale\":\"1.0\",\"num\":\"34\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
			"]";
	private final static String rule8 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"sharp\",\"value\":\"7\"}," +
			"{\"name\":\"sepia\"}," +
			"{\"scale\":\"1.0\",\"num\":\"4\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
			"]";
	private final static String rule9 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"sharp\",\"value\":\"7\"}," +
			"{\"name\":\"sepia\"}," +
			"{\"scale\":\"1.0\",\"num\":\"12\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
			"]";
	private final static String rule10 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"sharp\",\"value\":\"7\"}," +
			"{\"name\":\"sepia\"}," +
			"{\"scale\":\"1.0\",\"num\":\"26\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
			"]";
	private final static String rule11 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"sharp\",\"value\":\"7\"}," +
			"{\"name\":\"sepia\"}," +
			"{\"scale\":\"1.0\",\"num\":\"34\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
			"]";
	private final static String rule12 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"sharp\",\"value\":\"7\"}," +
			"{\"name\":\"grayscale\"}," +
			"{\"scale\":\"1.0\",\"num\":\"16\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
			"]";
	private final static String rule13 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"sharp\",\"value\":\"7\"}," +
			"{\"name\":\"grayscale\"}," +
			"{\"scale\":\"1.0\",\"num\":\"9\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
			"]";
	private final static String rule14 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"sharp\",\"value\":\"7\"}," +
			"{\"name\":\"grayscale\"}," +
			"{\"scale\":\"1.0\",\"num\":\"33\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
			"]";
	private final static String rule15 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"sharp\",\"value\":\"7\"}," +
			"{\"name\":\"grayscale\"}," +
			"{\"scale\":\"1.0\",\"num\":\"26\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
			"]";
	/**
	 * rule16 and rule19 have no frame entry, and rule16 and rule17 have no sharpen step.
	 */
	private final static String rule16 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"sketch\"}" +
			"]";
	private final static String rule17 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"toon\"}," +
			"{\"scale\":\"1.0\",\"num\":\"5\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
			"]";
	private final static String rule18 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"sharp\",\"value\":\"7\"}," +
			"{\"name\":\"polaroid2\"}," +
			"{\"scale\":\"1.0\",\"num\":\"16\",\"type\":\"square\",\"angle\":\"0\",\"y\":\"0.5\",\"name\":\"frame3\",\"x\":\"0.5\"}" +
			"]";
	private final static String rule19 = "[" +
			"{\"name\":\"brightness_contrast\",\"value_brightness\":\"-5\",\"value_contrast\":\"10\"}," +
			"{\"name\":\"sharp\",\"value\":\"7\"}," +
			"{\"name\":\"posterize\"}" +
			"]";

	/**
	 * The pool the constructor draws from, in rule1..rule19 order; rule1 is included, but any draw
	 * of it is rejected because slot 0 already holds it.
	 */
	private final String[] BaseRules = new String[] {rule1, rule2, rule3, rule4, rule5, rule6, rule7, rule8,
			rule9, rule10, rule11, rule12, rule13, rule14, rule15, rule16, rule17, rule18, rule19};


	/**
	 * Fills slots 1..18 by rejection sampling: draw a random pool index, and keep the drawn preset
	 * only if no earlier slot already holds an equal string.
	 */
	public ConstPresetFiltersCollection()
	{
		m_filteringRules = new String[19];
		m_filteringRules[0] = rule1;
		// Seeding from the clock gives a different order on each construction; two instances
		// seeded in the same millisecond produce the same order.
		Random rand = new Random();
	    rand.setSeed(System.currentTimeMillis());
		for(int curRuleIdx = 1; curRuleIdx < 19; curRuleIdx++)
		{
			boolean needNext = true;
			while(needNext)
			{
				// Acceptance gets rarer as slots fill: at curRuleIdx 18, 18 presets are placed, so
				// only 1 of the 19 indices is accepted, which takes about 19 draws on average.
				int numRandRule = rand.nextInt(19);
				String rule = BaseRules[numRandRule];
				// curRuleIdx is at least 1, so this loop always runs; needNext ends true only when
				// a match triggers the break, because each non-match resets it to false.
				for (int i = 0; i < curRuleIdx; i++)
				{
					// This compares string contents; since all nineteen preset strings differ,
					// rejecting matches is enough to make the result a permutation of the pool.
					if (m_filteringRules[i].equals(rule))
					{
						needNext = true;
						break;
					}
					else
						needNext = false;
				}
				if(needNext == false)
					m_filteringRules[curRuleIdx] = rule;
			}
		}
	}
	
	/**
	 * Any index outside 0..18, for example -1 or 19, returns null instead of throwing.
	 */
	public String getFilteringRule(int nFilteringIndex)
	{
		if (nFilteringIndex >= 0 && nFilteringIndex < m_filteringRules.length)
			return m_filteringRules[nFilteringIndex];
		else
			return null;
	}

	/**
	 * Always returns 19, because the constructor sizes the array to 19.
	 */
	public int getFilteringRulessCount()
	{
		return m_filteringRules.length;
	}
}
