package evdator.feature.windprofiles;

import java.util.Collections;

import javax.swing.Icon;

import evdator.Intl;
import evdator.actions.copypaste.DefaultPasteHandler;
import evdator.actions.copypaste.PasteHandler;
import evdator.feature.Feature;
import evdator.feature.comps.DefaultCompositeDataModel;
import evdator.feature.comps.IAppMenuItem;
import evdator.feature.comps.IContextMenuItem;
import evdator.feature.comps.IDefaultAction;
import evdator.feature.comps.IHotkey;
import evdator.feature.comps.ISelectionRibbon;
import evdator.gui.guiUtil;

/**
 * Feature definition for wind profile feature.
 */
public class WindProfileFeature {

	/**
	 * Key for this feature's data. Changing it breaks the link to wind profile data that is
	 * already saved.
	 */
	public static final String GUID = "WindProfile.data";//$NON-NLS-1$

	/**
	 * Position of the wind profile root in the project explorer tree.
	 */
	private static final int s_treeRootIndex = 37;
	
	/**
	 * The icon is loaded relative to WindProfileRoot's package and drawn at 16 pixels. The same
	 * icon is used for the root, nodes and objects.
	 */
	static final Icon s_icon_windProfile=guiUtil.loadIconSvg(WindProfileRoot.class
			.getResource("icons/wind-profile.svg"), 16);
	
	/** Creates a new instance of the wind profile Feature */
	public static final Feature create() {

		// define project explorer data model
		DefaultCompositeDataModel<WindProfileRoot,WindProfile>	dataModel = 
			new DefaultCompositeDataModel<>(
				()-> { return new WindProfileRoot(Intl.intl("Wind Profiles")); },//$NON-NLS-1$
				GUID,
				s_treeRootIndex
			);
		dataModel.addDefaultRootEP(WindProfileRoot.class,s_icon_windProfile);
		dataModel.addDefaultNodeEP(WindProfileRoot.WindProfileNode.class,s_icon_windProfile);
		dataModel.addDefaultObjectEP(WindProfile.class,s_icon_windProfile);
		
		// create data reader/writer
		WindProfilePrjDataWriter	dataWriter = new WindProfilePrjDataWriter();

		// create context menu item
		IContextMenuItem	ctxItem = root -> {

			// Adds the edit/create operation under the "create" group of the context menu.
			root.getNode("create").add(EditWindProfileOp.UI_HOOK);//$NON-NLS-1$
		};

		// create double click guiAction item
		IDefaultAction	defAction = ()->{ return Collections.singleton( EditWindProfileOp.UI_HOOK ); };

		// create app menu item
		IAppMenuItem	menuItem = root -> {

			// Inserts the menu item at position 30 within the "model" app menu.
			root.getNode("model").add(30, EditWindProfileOp.UI_MENUITEM.getMenuItem());//$NON-NLS-1$
		};
		
		// create selection ribbon
		ISelectionRibbon	ribbon = ISelectionRibbon.newDefaultSelectionRibbon(WindProfile.class, EditWindProfileOp.UI_HOOK);

		// create paste handler
		PasteHandler windProfilePasteHandler = new DefaultPasteHandler(WindProfileRoot.class);

		// create hotkey for wind profile plugin
		IHotkey hotkey = new WindProfileHotkey();

		// create and return Feature
		return new Feature(	dataModel, dataWriter, ctxItem, defAction, menuItem, hotkey,
				            EventHandlers.onSelectionChanged(), windProfilePasteHandler, ribbon,
				            new WindProfileOISHandler());
	}
	
}
