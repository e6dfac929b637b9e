/*
 * Gathers the output of one simulation run into a DataNode tree, reading files that sit beside the
 * PRJ file with the same base name and other extensions, e.g. runs/a.prj gives runs/a.xlog. Text
 * files become TextData nodes, the SQLite database is dumped as aligned text, its LINKPATHDATA and
 * NODEZONEFLOWDATA tables are labelled with the run name and appended to merged tables supplied by
 * the caller, and LINKPATHDATA also feeds the path visualisation leaves. Each SQLite access opens
 * its own connection with a one-second query timeout.
 */
package evdator.feature.results;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Vector3d;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;

import evdator.Intl;
import evdator.feature.flowpaths.FlowPath;
import evdator.io.contamx.PrjData;

public class OutputDataReader {

	/**
	 * The PRJ and XLOG nodes are added first and, for a nonzero code, are all that is returned. An
	 * IOException, such as a missing output file, is printed and the root is returned with the
	 * children added before it, so the order of the add calls decides what survives.
	 */
	public static DataNode.SimulationRoot loadSimulationOutput(PrjData inputData, File prjFile, int code,
			DataNode.MergedData linkPathData, DataNode.MergedData nodeZoneFlowData) {
		DataNode.SimulationRoot root = new DataNode.SimulationRoot(
				FilenameUtils.getBaseName(prjFile.getPath()), prjFile.getPath(), inputData);

		try {
			root.add(createTextDataNode(Intl.intl("Input File (PRJ)"), prjFile, ".prj"));
			root.add(createXlogDataNode(Intl.intl("Log File (XLOG)"), prjFile, ".xlog", code));

			if(code != 0) return root;

			root.add(createTextDataNode(Intl.intl("Link Flows (LFR)"), prjFile, ".lfr"));
			root.add(createTextDataNode(Intl.intl("Node Flows (NFR)"), prjFile, ".nfr"));
			root.add(createTextDataNode(Intl.intl("Cross Reference (XRF)"), prjFile, ".xrf"));
			root.add(createSqliteDataNode(Intl.intl("Data Tables (SQLITE3)"), prjFile, ".sqlite3"));
			// linkPathData and nodeZoneFlowData belong to the caller and receive rows from each
			// call, told apart by an id column holding root.getName().
			appendMergedFlows(inputData, prjFile, ".sqlite3", root.getName(), linkPathData, nodeZoneFlowData);

			DataNode.VisRoot visRoot = new DataNode.VisRoot(Intl.intl("Path Data"));
			root.add(visRoot);

			DataTable rawLinkPathDataTable = loadSqliteTable(prjFile, ".sqlite3", "SELECT * from LINKPATHDATA");
			List<OutputDataReaderVis.LineSegData[]> lineSegPairs = OutputDataReaderVis.getLineSegsResults(inputData, rawLinkPathDataTable);

			// Each element pairs a pressure-drop segment at index 0 with a flow segment at index
			// 1; each becomes a vector of the segment's direction scaled by its length, with
			// values tagged as pascals and kilograms per second. The leaf is filed under the
			// segment's flow path.
			lineSegPairs.stream().map(segs -> {
				OutputDataReaderVis.LineSegData dp = segs[0];
				Unit udp = SI.PASCAL;
				Unit uflow0 = SI.KILOGRAM.divide(SI.SECOND);
				OutputDataReaderVis.LineSegData flow0 = segs[1];

				Vector3d dpVec = new Vector3d(dp.geom.dir);
				dpVec.scale(dp.geom.length);

				Vector3d flow0Vec = new Vector3d(flow0.geom.dir);
				flow0Vec.scale(flow0.geom.length);

				return new Pair<>(dp.airFlowPath.refObj, new DataNode.VisLeaf(
						dp.refObjDesc, new UnitDouble(dp.valueNoUnit, udp), dp.geom.origin, dpVec, 
						new UnitDouble(flow0.valueNoUnit, uflow0), flow0.geom.origin, flow0Vec));
			}).forEach((pair) -> visRoot.addLeaf((FlowPath)pair.v1, pair.v2));

			
		} catch (IOException e) {
			e.printStackTrace();
		}

		return root;
	}

	private static DataNode createTextDataNode(String name, File prjFile, String extn) throws IOException {
		String baseName = FilenameUtils.getBaseName(prjFile.getPath());
		File f = new File(prjFile.getParentFile(), baseName + extn);
		// The existence check turns a missing file into FileNotFoundException carrying the path,
		// which loadSimulationOutput catches to stop adding nodes.
		if(f.exists()) {
			return new DataNode.TextData(name, f.getPath(), 
					FileUtils.readFileToString(f, Charset.defaultCharset()));
		}
		throw new FileNotFoundException(f.getPath());
	}

	private static DataNode createXlogDataNode(String name, File prjFile, String extn, int code) throws IOException {
		String baseName = FilenameUtils.getBaseName(prjFile.getPath());
		File f = new File(prjFile.getParentFile(), baseName + extn);
		if(f.exists()) {
			return new DataNode.XLogData(name, f.getPath(), 
					FileUtils.readFileToString(f, Charset.defaultCharset()), code);
		}
		throw new FileNotFoundException(f.getPath());
	}
	
	/**
	 * Returns the shared EMPTY table when the query fails, so callers get zero rows instead of an
	 * exception.
	 */
	private static DataTable loadSqliteTable(File prjFile, String extn, String query) {
		String baseName = FilenameUtils.getBaseName(prjFile.getPath());
		File f = new File(prjFile.getParentFile(), baseName + extn);
		
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + f.getPath())) {
			Statement stmt = connection.createStatement();
			stmt.setQueryTimeout(1);

			try (ResultSet rs = stmt.executeQuery(query)) {
				return DataTable.fromSqlResultSet(rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return DataTable.EMPTY;
	}
	
	private static void appendMergedFlows(PrjData inputData, File prjFile, String extn, 
			String id, DataNode.MergedData linkPathData, DataNode.MergedData nodeZoneFlowData) throws IOException {
		String baseName = FilenameUtils.getBaseName(prjFile.getPath());
		File f = new File(prjFile.getParentFile(), baseName + extn);

		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + f.getPath())) {
			Statement stmt = connection.createStatement();
			stmt.setQueryTimeout(1);

			try (ResultSet rs = stmt.executeQuery("SELECT * from LINKPATHDATA")) {
				DataTable dt = DataTable.fromSqlResultSet(rs);
				// Once id sits at index 0, the query's second column moves to index 2 and is read
				// as an airflow path number. E.g. row {5, 12, ...} becomes {run, 5, 12, ...}, path
				// 12 is looked up, and its description is inserted at index 3 as PathName.
				dt = dt.addColumn(0, "id", id);
				
				Map<Integer, String> nameMap = new HashMap<>();
				inputData.airFlowPathList.forEach(afp -> {
					nameMap.put(afp.nr, afp.vntsDesc);
				});
				
				String[] names = new String[dt.data.length];
				for(int i = 0; i < names.length; i++) {
					// A cell that is not an integer throws NumberFormatException, which the
					// SQLException handler does not catch; without assertions enabled, a number
					// missing from the map leaves a null name.
					int nr = Integer.parseInt(dt.data[i][2]);
					assert(nameMap.containsKey(nr));
					names[i] = nameMap.get(nr);
				}
				
				dt = dt.addColumn(3, "PathName", names);
				linkPathData.appendData(dt);
			}
			
			try (ResultSet rs = stmt.executeQuery("SELECT * from NODEZONEFLOWDATA")) {
				DataTable dt = DataTable.fromSqlResultSet(rs);
				dt = dt.addColumn(0, "id", id);

				Map<Integer, String> nameMap = new HashMap<>();
				inputData.zoneList.forEach(zone -> {
					nameMap.put(zone.nr, zone.name);
				});
				
				String[] names = new String[dt.data.length];
				for(int i = 0; i < names.length; i++) {
					// Same layout as the link-path table: the second query column, now at index 2,
					// is a zone number mapped to the zone name that is inserted as ZoneName.
					int nz = Integer.parseInt(dt.data[i][2]);
					assert(nameMap.containsKey(nz));
					names[i] = nameMap.get(nz);
				}
				
				dt = dt.addColumn(3, "ZoneName", names);
				nodeZoneFlowData.appendData(dt);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the tables by name, then for each one takes every column's width as the longest of its
	 * label and cells, and emits the table name, the header and each row padded to those widths.
	 * An SQLException discards the partial text and yields a node carrying an error message
	 * instead.
	 */
	private static DataNode createSqliteDataNode(String displayName, File prjFile, String extn) throws IOException {
		StringBuilder sb = new StringBuilder();

		String baseName = FilenameUtils.getBaseName(prjFile.getPath());
		File f = new File(prjFile.getParentFile(), baseName + extn);

		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + f.getPath())) {
			List<String> tableNames;

			Statement stmt = connection.createStatement();
			stmt.setQueryTimeout(1);

			// List the tables here
			try (ResultSet rs = stmt
					.executeQuery("SELECT name FROM sqlite_schema WHERE type='table' ORDER BY name")) {
				tableNames = new ArrayList<>();
				while (rs.next()) {
					tableNames.add(rs.getString(1));
				}
			}

			// Load each table here; the name is quoted as an identifier
			for (String tableName : tableNames) {
				// Embedded double quotes are doubled, e.g. the name my"t becomes "my""t".
				try (ResultSet rs = stmt.executeQuery("SELECT * from \"" + tableName.replace("\"", "\"\"") + "\"")) {

					List<String> colNames = new ArrayList<>();

					ResultSetMetaData rsMetaData = rs.getMetaData();
					for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
						colNames.add(rsMetaData.getColumnLabel(i));
					}

					List<Integer> maxColChars = new ArrayList<>();
					for (String name : colNames) {
						maxColChars.add(name.length());
					}

					List<String[]> rows = new ArrayList<>();
					while (rs.next()) {
						String[] row = new String[colNames.size()];
						for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
							String value = rs.getString(i);
							// Nulls become empty strings so the width measure below never meets
							// null.
							row[i - 1] = value != null ? value : "";
						}

						rows.add(row);

						for (int i = 0; i < row.length; i++) {
							maxColChars.set(i, Math.max(maxColChars.get(i), row[i].length()));
						}
					}

					sb.append(tableName).append(System.lineSeparator());
					sb.append(formatRow(maxColChars, colNames)).append(System.lineSeparator());
					rows.forEach(rowValues -> {
						sb.append(formatRow(maxColChars, Arrays.asList(rowValues))).append(System.lineSeparator());
					});

					sb.append(System.lineSeparator());
				}
			}

			return new DataNode.TextData(displayName, f.getPath(), sb.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return new DataNode.TextData(displayName, f.getPath(), Intl.intl("Error loading SQLITE3 data."));
	}

	/**
	 * The %Ns pattern right-aligns each value to at least its column width without cutting longer
	 * ones, and every cell, the last included, is followed by a tab; e.g. widths [3, 4] and values
	 * [a, bb] give two spaces then a, a tab, two spaces then bb, and a tab. Only as many values as
	 * widths are read.
	 */
	private static String formatRow(List<Integer> minWidths, List<String> vals) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < minWidths.size(); i++) {
			int wid = minWidths.get(i);
			String val = vals.get(i);
			String fixedWidth = String.format("%" + wid + "s", val);
			sb.append(fixedWidth);
			sb.append('\t');
		}
		return sb.toString();
	}

}
