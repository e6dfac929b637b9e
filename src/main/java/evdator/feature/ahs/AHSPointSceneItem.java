package evdator.feature.ahs;

import java.util.Collection;

import evdator.data.EvdatorData;
import evdator.feature.comps.ISceneItem;

/**
 * The AHS points of the model, for the view.
 */
public class AHSPointSceneItem implements ISceneItem
{
    @Override
    public Collection<AHSPoint> getSceneObjects(EvdatorData md)
    {
        // The data under AHSFeature.GUID must be an AHSRoot, or the cast throws.
        return ((AHSRoot) md.getComponentData(AHSFeature.GUID)).flatten(AHSPoint.class);
    }
}
