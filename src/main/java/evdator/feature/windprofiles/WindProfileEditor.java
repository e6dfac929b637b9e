package evdator.feature.windprofiles;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Observer;

import javax.swing.JList;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import net.miginfocom.swing.MigLayout;

import org.jscience.physics.units.Unit;

import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.gui.table.guiDefaultTableModel;
import thunderheadeng.util.Pair;

import evdator.Intl;
import evdator.EvdatorApp;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.actions.Undo;
import evdator.data.EvdatorData;
import evdator.data.value.PiecewiseFunction1d;
import evdator.gui.guiUtil;

/**
 * Editor for wind profile data objects.
 */
public class WindProfileEditor implements IEditor<WindProfile> {

	// main guiPanel
	private final guiPanel d_panel = new guiPanel(new MigLayout("fill, insets 0"));

	/**
	 * The name to be given to the wind profile.
	 */
	private final guiTextField d_nameField = new guiTextField();
	private final guiTextField d_descriptionField = new guiTextField();
	private final guiComboBox<WindProfile.Types> d_graphTypeCombo = guiUtil.newCombo((type)->{
		return type!=null?guiUtil.encodeToHtmlLabels(type.name,type.desc):new Pair<>(Intl.intl("<mixed>"),null);
	}, WindProfile.Types.values());
	private final WindProfileFunction1dEditor editor;
	// The listeners the last init added, taken off by the next.
	private TableModelListener d_tableListener;
	private ActionListener d_typeListener;

	public WindProfileEditor() {
		this.editor=new WindProfileFunction1dEditor(WindProfile.PROP_FUNDAMENTAL);

		// define top of guiEditor guiPanel
		guiPanel topSection = new guiPanel(new MigLayout("insets 0")); //$NON-NLS-1$
		topSection.add(new guiLabel(Intl.intl("Name:")),"growx"); //$NON-NLS-1$
		topSection.add(d_nameField,"growx,wrap"); //$NON-NLS-1$
		topSection.add(new guiLabel(Intl.intl("Description:")));
		topSection.add(d_descriptionField);
		topSection.add(new guiLabel(Intl.intl("Curve Fit:")),"gap 195");
		topSection.add(d_graphTypeCombo);
		d_panel.add(topSection,"growx,wrap"); //$NON-NLS-1$

		// define bottom of guiEditor guiPanel
		guiPanel bottomSection = new guiPanel(new MigLayout("fill, insets 0")); //$NON-NLS-1$
		bottomSection.add(editor,"grow,span 2"); //$NON-NLS-1$
		d_panel.add(bottomSection,"grow,push,span 2"); //$NON-NLS-1$

	}

	// ///////////////////
	// IEditor Methods
	// ///////////////////

	@Override
	public void init(WindProfile dataObj) {

		// handle null data objects
		if( dataObj == null ) {
			d_panel.setEnabled(false); d_panel.setModified(false); return;// done
		}
		// initialize widgets from given data object

		d_nameField.setText(dataObj.getName());
		d_descriptionField.setText(dataObj.get(WindProfile.DESC));
		d_graphTypeCombo.setSelectedItem(dataObj.get(WindProfile.GRAPH_TYPE));

		// The stored function is loaded through the loader that matches the curve fit. Any type
		// other than linear or cubic falls through to the trigonometric loader.
		if(dataObj.get(WindProfile.GRAPH_TYPE)==WindProfile.Types.CURVE1) {
			editor.loadValue(dataObj.get(WindProfile.FUNC).toPiecewise(Unit.ONE));
		}
		else if (dataObj.get(WindProfile.GRAPH_TYPE)==WindProfile.Types.CURVE2) {
			editor.loadValueCubicSpline(dataObj.get(WindProfile.FUNC).toPiecewise(Unit.ONE));
		}
		else {
			editor.loadValueTrigonometric(dataObj.get(WindProfile.FUNC).toPiecewise(Unit.ONE));
		}

		// Add listener to wind profile table model
		guiDefaultTableModel tableModel = editor.getTableModel();
		// The listeners of an earlier init are taken off first, so calling init again on the same
		// editor does not stack them.
		tableModel.removeTableModelListener(d_tableListener);
		d_tableListener = (e)->{

			//verify that data is valid
			if( !editor.validateData(false, false)) {
				return; //return if not
			}
			// or reload new graph
			boolean trigAllowed=hasTrigonometricPoints();
			d_graphTypeCombo.setRenderer(new GraphTypeJComboBoxRenderer(trigAllowed));
			editor.updateCurve(d_graphTypeCombo.getSelectedItem(),trigAllowed);
		};
		tableModel.addTableModelListener(d_tableListener);

		d_graphTypeCombo.removeActionListener(d_typeListener);
		d_typeListener = (evt)->{
			editor.updateCurve(d_graphTypeCombo.getSelectedItem(),hasTrigonometricPoints());
		};
		d_graphTypeCombo.addActionListener(d_typeListener);

		// Default profiles are shown read-only.
		d_panel.setEnabled(!dataObj.get(WindProfile.IS_DEFAULT));
		d_panel.setModified(false);
	}

	@Override
	public boolean isModified() {
		return d_panel.isModified();
	}

	@Override
	public WindProfile commit(final WindProfile dataObj) {
		// The modified flag is cleared before the null check, so it is reset even when nothing is
		// committed.
		d_panel.setModified(false);

		if( dataObj == null) {
			return null;
		}

		// define op
		AMerlinOp op = new AMerlinOp() {

			@Override
			public void run(EvdatorApp app, EvdatorData md) {

				// The whole edit becomes one undo step. Undo.end runs in finally, so a failure
				// part way still closes the undo group.
				Undo.begin(Intl.intl("Edit Wind Profiles"));
				try(EvdatorData.WriteLock lock = md.lockWrite()) {
					// save undo state
					Undo.insertUndoEntry_restore(md,dataObj);

					// save ui state to data object
					dataObj.setName(d_nameField.getText());
					dataObj.set(WindProfile.DESC,d_descriptionField.getText());
					// Without the 0, 90, 180, 270 and 360 points the curve shown is linear, and so is
					// the type saved.
					WindProfile.Types type = d_graphTypeCombo.getSelectedItem();
					dataObj.set(WindProfile.GRAPH_TYPE, type == WindProfile.Types.CURVE3 && !hasTrigonometricPoints() ? WindProfile.Types.CURVE1 : type);
					// FUNC is written last, taking its data from the table, which is separate from
					// the curve shown in the graph.
					dataObj.set(WindProfile.FUNC,editor.saveValue());
				}
				finally {
					Undo.end(md);
				}
			}
		};

		// run op
		UIHook.run(d_panel,"WindProfileEditor.commit",op,0);//$NON-NLS-1$

		return dataObj;
	}

	@Override
	public guiPanel getEditorPanel() {
		return d_panel;
	}

	@Override
	public void addObserver(Observer o) {
		d_panel.addObserver(o);
	}

	@Override
	public void removeObserver(Observer o) {
		d_panel.removeObserver(o);
	}

	// the trigonometric fit needs points at 0, 90, 180, 270 and 360 degrees
	private boolean hasTrigonometricPoints() {
		// Matching by exact double equality means an angle such as 89.999 does not count as 90.
		PiecewiseFunction1d func=editor.saveValue();
		ArrayList<Double> degreeList = new ArrayList<Double>(func.entries.length);
		for(int i=0;i<func.entries.length;i++) {
			degreeList.add(func.entries[i].x.getValue(Unit.ONE));
		}
		return (degreeList.contains(0.0) && degreeList.contains(90.0) && degreeList.contains(180.0)
				&& degreeList.contains(270.0) && degreeList.contains(360.0));
	}

	private class GraphTypeJComboBoxRenderer extends BasicComboBoxRenderer{
		private static final long serialVersionUID = 8306358677904517852L;
		private final boolean trigAllowed;
		public GraphTypeJComboBoxRenderer(boolean trigAllowed) {
			this.trigAllowed=trigAllowed;
		}
		@Override
		public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus){
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			WindProfile.Types type=(WindProfile.Types)value;
			setText(type.name);
			// If the trigonometric entry is selected while disabled, the selection falls back to
			// linear.
			if(!trigAllowed&&type==WindProfile.Types.CURVE3) {
				if(isSelected) {d_graphTypeCombo.setSelectedItem(WindProfile.Types.CURVE1);}
				c.setBackground(super.getBackground());
				c.setForeground(Color.lightGray);
			}

			return c;
		}
	}
}
