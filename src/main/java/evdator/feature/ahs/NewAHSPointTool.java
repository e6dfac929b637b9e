/*
 * Scene tool that places an AHS point. A room pick sets the builder's location, and a commit
 * creates the point only if the builder is valid. The tool finishes once the builder reports
 * COMPLETED changed.
 */
package evdator.feature.ahs;

import evdator.mv.ModelView;
import evdator.mv.tools.MerlinTool;
import evdator.mv.tools.RoomLocFunc;

public class NewAHSPointTool extends MerlinTool<AHSPointBuilder> {

	public NewAHSPointTool(ModelView mv) {
		super(mv, new RoomLocFunc(
			(tool, locs) -> {
				// Only the first location in the picked collection is used.
				RoomLocFunc.Location loc = locs.iterator().next();
				((AHSPointBuilder) tool.props()).setLocation(loc.room, loc.normal, loc.loc);
			},
			(tool, comp) -> {
				if (((AHSPointBuilder) tool.props()).isValid())
					((AHSPointBuilder) tool.props()).create(comp);
			},
			AHSPoint.getRoomFilter()
		));

		clearSnapInfo();
	}

	@Override
	protected void propsChanged(AHSPointBuilder props, Object arg) {
		if (props().aPropChanged(AHSPointBuilder.COMPLETED)) {
			finish();
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		props().reset();
	}

	@Override
	public boolean cancel() {
		props().cancel();
		return super.cancel();
	}

	@Override
	public void deactivate() {
		props().reset();
		super.deactivate();
	}
}
