/*
 * Assembles the flow path feature by building a composite data model for flow path roots, nodes
 * and paths, attaching validation callbacks to flow paths, and bundling that model with element
 * data, project writers, ribbons, the scene item, both creation tools, paste handlers, operations
 * and delete handlers into one Feature. Validation has two stages: getErrors may add a
 * non-parallel wall warning, and getRuntimeErrors may add a conflict warning. Both stages end by
 * appending the shared not-connected check, so an invalid path reports its CRITICAL error in
 * either list.
 */
package evdator.feature.flowpaths;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Util3D;

import evdator.EntryPoint;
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

public class FlowPathsFeature
{
	public static final String
		GUID = "flowpaths.data";
	public static final int
		SEQ_IX = 35;
	public static final ImageIcon
		ICON = guiUtil.loadIconSvg(FeatureUtil.getRequiredResource(FlowPath.class, "icons/route.svg"), 16);
	private static final double
		WALL_NORMAL_TOLERANCE = Util3D.toParallelTol(Math.toRadians(1)); // tolerance of one degree
	
	public static Feature create()
	{
		DefaultCompositeDataModel<FlowPathRoot,FlowPath> pathData = new DefaultCompositeDataModel<>(FlowPathRoot::new, GUID, SEQ_IX);
		pathData.addDefaultRootEP(FlowPathRoot.class, ICON);
		pathData.addDefaultNodeEP(FlowPathRoot.FlowPathNode.class, ICON);
		pathData.addDefaultObjectEP(FlowPath.class, ICON);
		
		EntryPointHelper<FlowPath> fpHelper = new EntryPointHelper<>(FlowPath.class);
		// Shared by both getters below; it returns an empty list for a connected path and one
		// CRITICAL entry for an invalid one.
		EntryPoint.Getter<FlowPath,Collection<? extends SimError>> invalidErr = (vd,fp) ->
		{
			List<SimError> errors = new ArrayList<>();
			if (fp.isInvalid()) {
				String error = String.format(Intl.intl("%s is not connected to any zones."), fp.getName());
				String fix = Intl.intl("Delete Flow Path or re-attach to a surface.");
				errors.add(new SimError(SimError.Level.CRITICAL, error, fix, fp));
			}
			return errors;
		};
		fpHelper.getErrors = (vd,fp) ->
		{
			List<SimError> errors = new ArrayList<>();
			
			// don't check area if user-controlled, internal or invalid
			if (! fp.get(FlowPath.OVERWRITE_MULTIPLIER)
					&& fp.get(FlowPath.START_COMP) != null && fp.get(FlowPath.END_COMP) != null
					&& fp.get(FlowPath.START_COMP) != fp.get(FlowPath.END_COMP)
					&& fp.get(FlowPath.START_WALL) != null && fp.get(FlowPath.END_WALL) != null)
			{
				// lookup wall normals
				Vector3d norm1 = fp.get(FlowPath.START_NORMAL);
				Vector3d norm2 = fp.get(FlowPath.END_NORMAL);
				
				// Parallel normals mean the area taken from one wall face fits the other;
				// otherwise a MODERATE warning asks for a manual area or multiplier.
				if (! Util3D.testParallel(norm1, norm2, WALL_NORMAL_TOLERANCE))
				{
					// The "<html>" prefix makes Swing render the <p> and <b> tags in the message
					// instead of printing them.
					errors.add(new SimError(SimError.Level.MODERATE,
						"<html>"+Intl.intl("The flow path connects non-parallel walls. The calculated flow area might not match the desired value.<p>Manually enter the <b>Area</b> in the property panel."),
						"<html>"+Intl.intl("Specify a <b>Multiplier</b> for the flow path."), fp));
				}
			}
			
			// Appended last, so for a broken path any wall warning comes before the CRITICAL
			// entry.
			errors.addAll(invalidErr.get(vd,fp));
			return errors;
		};
		fpHelper.getRuntimeErrors = (vd,fp) ->
		{
			List<SimError> errors = new ArrayList<>();
			Collection<FlowPath> conflicts = fp.getConflicts();
			if (conflicts.size() != 0)
			{
				// Sized for the conflicts plus the path itself, with fp first, so two conflicts
				// give a three-item list headed by the path being checked.
				List<FlowPath> objs = new ArrayList<>(conflicts.size() + 1);
				objs.add(fp);
				objs.addAll(conflicts);
				
				String error = String.format(Intl.intl("%s has possible conflicts with Flow Paths of the same type."), fp.getName());
				String fix = Intl.intl("Delete or move the conflicting Flow Paths.");
				errors.add(new SimError(SimError.Level.MODERATE, error, fix, objs));
			}
			
			errors.addAll(invalidErr.get(vd, fp));
			return errors;
		};
		fpHelper.register();
		
		FlowElementData elementData = new FlowElementData();
		
		FlowPathPrjWriter pathWriter = new FlowPathPrjWriter();
		FlowElementPrjWriter elementWriter = new FlowElementPrjWriter();
		
		EditFlowElementOp editFlowElemOp = new EditFlowElementOp();
		FindShaftOp shaftSearchOp = new FindShaftOp();
		
		// The element ribbon uses editFlowElemOp's uiHook, and the same op instance is also passed
		// to the Feature.
		ISelectionRibbon elemRibbon = ISelectionRibbon.newDefaultSelectionRibbon(FlowElement.class, editFlowElemOp.uiHook);
		ISelectionRibbon pathRibbon = new FlowPathRibbon();
		FlowPathSceneItem sceneItem = new FlowPathSceneItem();
		
		NewFlowPath1Pt tool1Pt = new NewFlowPath1Pt();
		NewFlowPath2Pt tool2Pt = new NewFlowPath2Pt();
		
		// One paste handler per root type, so pasted paths and pasted elements are handled
		// separately.
		PasteHandler pathsPasteHandler = new DefaultPasteHandler(FlowPathRoot.class);
		PasteHandler elementsPasteHandler = new DefaultPasteHandler(FlowElementRoot.class);
		
		return new Feature(
			pathData, elementData,
			pathWriter, elementWriter,
			pathRibbon, elemRibbon,
			sceneItem,
			tool1Pt, tool2Pt,
			pathsPasteHandler, elementsPasteHandler,
			editFlowElemOp, shaftSearchOp,
			new EditFlowElementsMgrOp(),
			new FlowPathWindProfDeleteHandler(), new FlowPathFlowElemDeleteHandler(),
			new FlowPathDependencies(),
			new DebugOp(),
			new FlowElementOISHandler());
	}
}
