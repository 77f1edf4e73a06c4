/*
 * Indexed access to preset filtering rule strings, plus their count.
 */
package com.caltefen.photoeditor_core;

public interface IPresetFilteringRules {

    String getFilteringRule(int ruleNum);
    int getFilteringRulessCount();

}
