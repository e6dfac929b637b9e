/*
 * Offers result viewing in three places: a selection-driven open action for double-click and the
 * edit context menu, and two results-menu entries that look up fixed flow tables. Each entry is a
 * UIHook wrapping an OpenResult with its own lookup function for the DataNode to show. OpenResult
 * renders text nodes as they are and merged tables as CSV after converting SI columns to the app's
 * unit system, then showHtmlResult fills an HTML template, writes it to a temp file and hands it
 * to the desktop's default viewer. Event updates keep the open action enabled only for a suitable
 * selection.
 */
package evdator.feature.results;

import java.awt.Desktop;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.regex.Matcher;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jscience.physics.units.SI;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.util.Events;
import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;

import evdator.Intl;
import evdator.EvdatorApp;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.feature.comps.IAppMenuItem;
import evdator.feature.comps.IContextMenuItem;
import evdator.feature.comps.IDefaultAction;
import evdator.unitsystem.UnitSystem;

class OpenFileAction implements IAppMenuItem, IContextMenuItem, IDefaultAction, IEventObserver {
	private final UIHook open = new UIHook(new OpenResult(OpenFileAction::getDataNodeFromSelection), Intl.intl("Open File"));
	private final UIHook showNodeZoneFlowsData = new UIHook(new OpenResult(OpenFileAction::getNodeZoneFlowsData), Intl.intl("Show Node-Zone Flows"));
	private final UIHook showLinkPathFlowsData = new UIHook(new OpenResult(OpenFileAction::getLinkPathFlowsData), Intl.intl("Show Link-Path Flows"));
	
	
	public OpenFileAction() {
	}
	
	
	/**
	 * Returns whichever selected DataNode the set's iterator yields first, or null when none is
	 * selected.
	 */
	private static DataNode getDataNodeFromSelection(EvdatorApp app, EvdatorData md) {
		Set<DataNode> dataNodes = md.selection.getSelected(DataNode.class);
		if(dataNodes.iterator().hasNext())
			return dataNodes.iterator().next();
		return null;
	}
	
	/**
	 * Both menu lookups read the ResultsRoot stored under ResultsDataComp.GUID, so they show the
	 * same tables whatever is selected.
	 */
	private static DataNode getNodeZoneFlowsData(EvdatorApp app, EvdatorData data) {
		DataNode.ResultsRoot resultsRoot = (DataNode.ResultsRoot)data.getComponentData(ResultsDataComp.GUID);
		return resultsRoot.nodeZoneFlows;
	}
	
	private static DataNode getLinkPathFlowsData(EvdatorApp app, EvdatorData data) {
		DataNode.ResultsRoot resultsRoot = (DataNode.ResultsRoot)data.getComponentData(ResultsDataComp.GUID);
		return resultsRoot.linkPathData;
	}
	
	
	public static class OpenResult extends AMerlinOp {
		private final BiFunction<EvdatorApp, EvdatorData, DataNode> getDataNode;
		
		public OpenResult(BiFunction<EvdatorApp, EvdatorData, DataNode> getDataNode) {
			this.getDataNode = getDataNode;
		}
		
		@Override
		public void run(EvdatorApp app, EvdatorData md) {
			DataNode dataNode = getDataNode.apply(app, md);
			
			// The method goes on after the message, but a null node matches neither instanceof
			// test, so nothing else is shown.
			if(dataNode == null) {
				String msg = Intl.intl("Unable to view results data. Have you run the simulation?");
				JOptionPane.showMessageDialog(app.getMainFrame(), msg);
			}
			
			if(dataNode instanceof DataNode.TextData) {
				DataNode.TextData node = (DataNode.TextData)dataNode;
				String content = node.get(NodeProps.STR_CONTENT);
				// String.valueOf turns a null content into the text null instead of failing, and
				// escaping keeps file text from being read as markup.
				OpenFileAction.showHtmlResult(node.getName(), "", String.format("<pre>%s</pre>", escapeHtml(String.valueOf(content))));
			} else if(dataNode instanceof DataNode.MergedData) {
				UnitSystem usys = app.getUnitSystem();
				DataNode.MergedData mergedNode = (DataNode.MergedData)dataNode;
				DataTable rawDataTable = mergedNode.getData();
				
				// Columns recorded in pascals, kilograms per second and kelvin are converted to
				// the user's pressure, design flow rate and temperature units, and the unit goes
				// into the header, e.g. dP becomes dP followed by the unit in parentheses. Density
				// is only renamed, its values passing through unchanged.
				DataTable xformData = DataTable.convertColUnits(rawDataTable, 
						new DataTable.ColTransform("dP", String.format("dP (%s)", usys.getPressure().toString()), SI.PASCAL, usys.getPressure()),
						new DataTable.ColTransform("Flow0", String.format("Flow0 (%s)", usys.getDesignFlowRate().toString()), SI.KILO(SI.GRAM).divide(SI.SECOND), usys.getDesignFlowRate()),
						new DataTable.ColTransform("Flow1", String.format("Flow1 (%s)", usys.getDesignFlowRate().toString()), SI.KILO(SI.GRAM).divide(SI.SECOND), usys.getDesignFlowRate()),
						new DataTable.ColTransform("Temperature", String.format("Temperature (%s)", usys.getTemperature().toString()), SI.KELVIN, usys.getTemperature()),
						new DataTable.ColTransform("Pressure", String.format("Pressure (%s)", usys.getPressure().toString()), SI.PASCAL, usys.getPressure()),
						new DataTable.ColTransform("Density", "Density (kg/m3)", (val) -> val)
					);
				
				String content = xformData.toCsvString();
				OpenFileAction.showHtmlResult(mergedNode.getName(), "", String.format("<pre>%s</pre>", escapeHtml(content)));
			}
		}
	}
	
	/**
	 * Escapes the five HTML-special characters so cell text cannot form markup inside the pre
	 * block; a lone less-than sign becomes &lt;.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private static void showHtmlResult(String title, String head, String body) {
		try (InputStream templateFile = OpenFileAction.class.getResourceAsStream("template.html")) {
			String template = IOUtils.toString(templateFile, StandardCharsets.UTF_8);
			// Matcher.quoteReplacement is needed because replaceAll reads dollar signs and
			// backslashes in the replacement as group references and escapes, so a value
			// containing $1 would otherwise break or alter the output. Only the title is escaped
			// here; body arrives already escaped and head is inserted as given.
			template = template.replaceAll("<!--title-->", Matcher.quoteReplacement(escapeHtml(String.valueOf(title))));
			template = template.replaceAll("<!--head-->", Matcher.quoteReplacement(head));
			template = template.replaceAll("<!--body-->", Matcher.quoteReplacement(body));
			
			// Each call creates a new temp file, and Desktop.open passes it to the program the
			// system associates with .html files.
			Path tmpPath = Files.createTempFile("evdator", ".html");
			FileUtils.writeStringToFile(tmpPath.toFile(), template, StandardCharsets.UTF_8);
			Desktop.getDesktop().open(tmpPath.toFile());
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(EvdatorApp.getApp().getMainFrame(), String.valueOf(e), Intl.intl("Open File"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Recomputes enablement when the selection changes or the model is reset or loaded; other
	 * events are ignored. The assert runs only when assertions are enabled.
	 */
	@Override
	public void update(Events events) {
		IEventRecord<IDomainObject> changelog = events.getEvents(IDomainObject.class);
		if(changelog.containsChange(EvdatorData.SELECTION_CHANGED) || 
				changelog.containsChange(EvdatorData.MODEL_RESET) ||
				changelog.containsChange(EvdatorData.MODEL_LOADED)) {
			EvdatorData md = EvdatorApp.getAppData();
			assert(md != null);
			updateEnabled(md);
		}
	}
	
	/**
	 * Enabled when isSingleExclusive holds for TextData or for MergedData; the two results-menu
	 * hooks are not touched here.
	 */
	private void updateEnabled(EvdatorData md) {
		open.setEnabled(md.selection.isSingleExclusive(DataNode.TextData.class) || 
				md.selection.isSingleExclusive(DataNode.MergedData.class));
	}

	@Override
	public Collection<UIHook> getDoubleClickActions() {
		return Arrays.asList(open);
	}
	
	@Override
	public void addContextMenuItem(GroupedSequence root) {
		root.getNode("edit").add(open);
	}

	@Override
	public void addMenuItems(GroupedSequence root) {
		root.getNode("results").add(showNodeZoneFlowsData);
		root.getNode("results").add(showLinkPathFlowsData);
	}
}
