/*
 * Assembles the AHS feature: a composite data model rooted at AHSRoot holding AHSPoint objects. It
 * registers entry points for the root, node and point classes with a shared icon, and adds a
 * per-point error check. The model is bundled with a writer, ribbon, scene item, creation tool,
 * paste handler and OIS handler into one Feature.
 */
package evdator.feature.ahs;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import evdator.EntryPointHelper;
import evdator.Intl;
import evdator.actions.copypaste.DefaultPasteHandler;
import evdator.actions.copypaste.PasteHandler;
import evdator.data.schematics.SimError;
import evdator.feature.Feature;
import evdator.feature.comps.DefaultCompositeDataModel;
import evdator.feature.comps.FeatureUtil;
import evdator.feature.comps.ISelectionRibbon;
import evdator.gui.guiUtil;

public class AHSFeature {
    
    public static final String GUID = "AHS.data";
    public static final int SEQ_IX = 38;
    public static final ImageIcon ICON =
            guiUtil.loadIconSvg(FeatureUtil.getRequiredResource(AHSPoint.class, "icons/air-conditioner.svg"), 16);

    public static Feature create() {
        // The supplier makes a fresh AHSRoot whenever the model needs one; GUID and SEQ_IX are
        // passed with it.
        final DefaultCompositeDataModel<AHSRoot, AHSPoint> ahsData =
            new DefaultCompositeDataModel<>(() -> new AHSRoot(), GUID, SEQ_IX);
        
        ahsData.addDefaultRootEP(AHSRoot.class, ICON);
        ahsData.addDefaultNodeEP(AHSRoot.AHSNode.class, ICON);
        ahsData.addDefaultObjectEP(AHSPoint.class, ICON);
        
        EntryPointHelper<AHSPoint> ahsHelper = new EntryPointHelper<>(AHSPoint.class);
        // A point is reported as a critical error when it has no attached room, that is, when
        // isInvalid() is true.
        ahsHelper.getErrors = (vd, obj) -> {
            List<SimError> errors = new ArrayList<>();
            
            if (obj.isInvalid()) {
                errors.add(new SimError(SimError.Level.CRITICAL,
                        String.format(Intl.intl("%s is not connected to any zones."), obj.getName()),
                        Intl.intl("Delete AHS or re-attach to a surface."), obj));
            }
            
            return errors;
        };
        
        // getErrors is assigned before register() is called.
        ahsHelper.register();
        
        ISelectionRibbon ribbon = new AHSPointRibbon();
        
        AHSPointSceneItem sceneItem = new AHSPointSceneItem();
        
        NewAHSPoint newPointTool = new NewAHSPoint();
        
        PasteHandler pasteHandler = new DefaultPasteHandler(AHSRoot.class);
        
        return new Feature(ahsData, new AHSPrjDataWriter(), ribbon, sceneItem, newPointTool, pasteHandler, new AHSPointOISHandler());
    }
}
