/*
 * Holds one shared collection of server-side filters, built on the generic
 * ResourcesBaseCollection. getInstance keeps the first Context and updater it receives, so later
 * calls get the same object whatever arguments they pass. initialization registers ten filters,
 * each stored twice: once under its filter name and once under its tool ID, so a filter can be
 * looked up either way.
 */
package com.caltefen.photoedit_serverfilters;

import android.content.Context;

import com.caltefen.photoeditor_core.ResourcesBaseCollection;
import com.caltefen.photoeditor_core.filters.serversfilters.IServerFilter;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

public class ServerFiltersCollection extends ResourcesBaseCollection<IServerFilter>
{

	 /**
     * Variable is used to store instance of ServerFiltersCollection class
     */
    protected static ServerFiltersCollection	instance					= null;

    /**
     * Protected, so outside subclasses instances come from getInstance.
     */
    protected ServerFiltersCollection( Context context,
                                           IPictureUpdater picUpdater )
    {
        super( context, picUpdater );
    } 

    public static ServerFiltersCollection getInstance( Context context, IPictureUpdater picUpdater )
    {
        // Only the first call's context and picUpdater are used, and the check is not
        // synchronised.
        if( instance == null )
            instance = new ServerFiltersCollection( context, picUpdater );
        return instance;
    }

	@Override
	protected void initialization()
	{
		// Each filter is built with the inherited context and then entered into both maps, by name
		// and by tool ID, so both lookups return the same object.
		filter7000006 grayscaleFilter = new filter7000006(this.mContext);
		m_resourcesArrayByName.put(grayscaleFilter.getFilterName(), grayscaleFilter);
		m_resourcesArray.put(grayscaleFilter.getToolID(), grayscaleFilter );
		
		filter7000008 blackAndWhiteFilter = new filter7000008(this.mContext);
		m_resourcesArrayByName.put(blackAndWhiteFilter.getFilterName(), blackAndWhiteFilter);
		m_resourcesArray.put(blackAndWhiteFilter.getToolID(), blackAndWhiteFilter );

		filter7000003 sepiaFilter = new filter7000003(this.mContext);
		m_resourcesArrayByName.put(sepiaFilter.getFilterName(), sepiaFilter);
		m_resourcesArray.put(sepiaFilter.getToolID(), sepiaFilter );
		
		filter7000002 cooffeeFilter = new filter7000002(this.mContext);
		m_resourcesArrayByName.put(cooffeeFilter.getFilterName(), cooffeeFilter);
		m_resourcesArray.put(cooffeeFilter.getToolID(), cooffeeFilter );
		
		filter7000007 negativeFilter = new filter7000007(this.mContext);	  
		m_resourcesArrayByName.put(negativeFilter.getFilterName(), negativeFilter);
		m_resourcesArray.put(negativeFilter.getToolID(), negativeFilter );
		
		filter7000005 fumeFilter = new filter7000005(this.mContext);
		m_resourcesArrayByName.put(fumeFilter.getFilterName(), fumeFilter);
		m_resourcesArray.put(fumeFilter.getToolID(), fumeFilter );
		
		filter7000009 polaroidFilter = new filter7000009(this.mContext);
		m_resourcesArrayByName.put(polaroidFilter.getFilterName(), polaroidFilter);
		m_resourcesArray.put(polaroidFilter.getToolID(), polaroidFilter );
		
		filter7000001 chromeFilter = new filter7000001(this.mContext);
		m_resourcesArrayByName.put(chromeFilter.getFilterName(), chromeFilter);
		m_resourcesArray.put(chromeFilter.getToolID(), chromeFilter );
		
		filter7000004 aquaFilter = new filter7000004(this.mContext);
		m_resourcesArrayByName.put(aquaFilter.getFilterName(), aquaFilter);
		m_resourcesArray.put(aquaFilter.getToolID(), aquaFilter );
		
		// The tenth and last registration; a filter added here gets the same two map entries as
		// the ones above.
		filter70000010 subtlePolaroidFilter = new filter70000010(this.mContext);   
		m_resourcesArrayByName.put(subtlePolaroidFilter.getFilterName(), subtlePolaroidFilter);
		m_resourcesArray.put(subtlePolaroidFilter.getToolID(), subtlePolaroidFilter );

	}

	
}
