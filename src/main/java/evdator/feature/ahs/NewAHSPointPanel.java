/*
 * Swing editor panel for an AHSPointBuilder that shows the point's name, type and design flow
 * rate, a room location picker, and a create button. The base class receives the three property
 * keys. updateFromProps copies builder values into the fields and updateToProps copies them back.
 * The location is written straight to the builder by the location panel's own callback.
 */
package evdator.feature.ahs;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.Pair;

import evdator.Intl;
import evdator.geom.Geometry;
import evdator.gui.APropEditPanel;
import evdator.gui.MerlinUDF;
import evdator.gui.guiUtil;
import evdator.mv.gui.CreatePanel;
import evdator.mv.gui.RoomLocPanel;
import evdator.unitsystem.UnitSystem;

public class NewAHSPointPanel extends APropEditPanel<AHSPointBuilder> {
	private static final long serialVersionUID = 1L;

	// Basic info section
	private final guiTextField d_nameFld;

	// Location section
	private final guiPanel d_locPnl;

	// Properties section
	private final guiComboBox<AHSPoint.Types> d_typesCB;
	private final guiLabel d_dFlowRateLbl;
	private final MerlinUDF d_dFlowRateFld;

	public NewAHSPointPanel() {
		super(
			AHSPoint.NAME,
			AHSPoint.DESIGN_FLOW_RATE,
			AHSPoint.TYPES
		);
		
		/*
		 * BASIC SECTION
		 */
		d_nameFld = initValueField(new guiTextField());
		d_nameFld.setToolTipText(Intl.intl("Name"));

		/*
		 * PROPERTIES SECTION
		 */
		d_dFlowRateLbl = guiUtil.lbl(
			Intl.intl("Design Flow Rate:"),
			Intl.intl("Enter the design maximum airflow rate for the supply or return.")
		);
		// Flow rate must be strictly above zero.
		d_dFlowRateFld = initValueField(new MerlinUDF(UnitSystem.FLOW_RATE, DoubleVR.above(0.0, true)));

		// Each Types value is shown as a Pair of its HTML-encoded name and its HTML-encoded
		// description.
		d_typesCB = initComboBox(guiUtil.newCombo(
			type -> new Pair<String, String>(
				guiUtil.encodeToHtmlLabel(type.name),
				guiUtil.encodeToHtmlLabel(type.desc)
			),
			AHSPoint.Types.values()
		));
		

		/*
		 * ASSEMBLE SECTIONS
		 */
		// NAME
		guiPanel namePnl = new guiPanel();
		GridBagHelper gb = new GridBagHelper(namePnl);
		gb.addRow(d_nameFld, 0, 1.0);
		
		// LOCATION
		d_locPnl = new guiPanel();
		gb = new GridBagHelper(d_locPnl);
		// The write lambda converts the picked point to Geometry.LENGTH_UNIT before setLocation.
		// The read lambda wraps the stored LOCATION in that same unit, so values shown and values
		// stored use one unit.
		RoomLocPanel<AHSPointBuilder> locPanel = new RoomLocPanel<>(
			(props, room, normal, loc) ->
				props.setLocation(room, normal, loc.getPoint3dValue(Geometry.LENGTH_UNIT)),
			props ->
				new UnitPoint3D(props.get(AHSPoint.LOCATION), Geometry.LENGTH_UNIT),
			AHSPoint.getRoomFilter(),
			AHSPoint.LOCATION
		);
		gb.addRow(locPanel);
		
		// PROPERTIES
		guiPanel propsPnl = new guiPanel();
		gb = new GridBagHelper(propsPnl);
		gb.rowSpace = 1;
		gb.addRow(
			guiUtil.lbl(Intl.intl("Types:"), Intl.intl("Define the type of an AHS Zone Point.")),
			d_typesCB,
			1.0
		);
		gb.addRow(d_dFlowRateLbl, d_dFlowRateFld, 0, 1.0);
		
		// CREATE PANEL
		CreatePanel<AHSPointBuilder> createPnl = new CreatePanel<>(
			Intl.intl("Create"),
			builder -> builder.isValid(),
			(btn, builder) -> builder.create(btn),
			AHSPointBuilder.VALID_PROPS
		);
		
		// Sections stack top to bottom as name, properties, location and create, with a separator
		// between each pair.
		addSection(namePnl);
		addSeparator();
		addSection(propsPnl);
		addSeparator();
		addSection(d_locPnl);
		addSeparator();
		addSection(createPnl);
	}

	@Override
	protected void updateFromProps(AHSPointBuilder props) {
		d_nameFld.setText(props.get(AHSPoint.NAME));
		d_typesCB.setSelectedItem(props.get(AHSPoint.TYPES));
		d_dFlowRateFld.setValue(props.get(AHSPoint.DESIGN_FLOW_RATE));
		
		// display fields based on selections
		boolean locVis = AHSPoint.requiresLocation(props);
		d_locPnl.setVisible(locVis);
	}

	@Override
	protected void updateToProps(AHSPointBuilder props) {
		// Only name, type and flow rate are written back here. The location reaches the builder
		// through the RoomLocPanel callback, not through this method.
		props.set(AHSPoint.NAME, d_nameFld.getValue());
		props.set(AHSPoint.TYPES, d_typesCB.getSelectedItem());
		props.set(AHSPoint.DESIGN_FLOW_RATE, d_dFlowRateFld.getValue());
	}
}
