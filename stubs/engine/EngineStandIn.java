// Stand-in for the airflow simulation engine (the external solver), which solves nothing: it writes
// the output files the results reader loads, each value derived from that path's or zone's own input.
package engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evdator.io.contamx.PrjData;
import evdator.io.contamx.PrjParser;

public class EngineStandIn {
    private static final String[] LINK_COLS = {"DateTime", "PathNumber", "dP", "Flow0", "Flow1"};
    private static final String[] ZONE_COLS = {"DateTime", "ZoneNumber", "Temperature", "Pressure", "Density"};

    /** args[0]: the .prj file; writes .xlog, .lfr, .nfr, .xrf and .sqlite3 beside it. Exit 0 on success. */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: java engine.EngineStandIn file.prj");
            System.exit(2);
        }
        File prj = new File(args[0]).getAbsoluteFile();
        String base = new File(prj.getParentFile(), prj.getName().replaceFirst("\\.[^.]*$", "")).getPath();
        StringBuilder log = new StringBuilder("Airflow engine stand-in (solves nothing)\nInput: " + prj + "\n");
        int code = 0;
        try {
            PrjData d;
            try (InputStream in = new FileInputStream(prj)) {
                d = PrjParser.parse(in);
            } catch (Exception | AssertionError e) {
                log.append("ERROR: cannot read the project file: ").append(e).append('\n');
                code = 1;
                return;
            }
            run(d, base, log);
        } catch (Exception e) {
            log.append("ERROR: cannot write the results: ").append(e).append('\n');
            code = 3;
        } finally {
            log.append("Exit code ").append(code).append('\n');
            try {
                Files.writeString(new File(base + ".xlog").toPath(), log, Charset.defaultCharset());
            } catch (Exception e) {
                System.err.println("cannot write " + base + ".xlog: " + e);
                code = 3;
            }
            System.exit(code);
        }
    }

    private static void run(PrjData d, String base, StringBuilder log) throws Exception {
        double ta = d.steadyStateSim.Ta, pb = d.steadyStateSim.Pb;
        String time = d.dateSt + " " + d.timeSt;
        Map<Integer, Double> temp = new HashMap<>();
        for (PrjData.Zone z : d.zoneList) temp.put(z.nr, z.T0 > 0 ? z.T0 : ta);

        // dP = P(n) - P(m): constant wind pressure plus the stack term at the path's height.
        List<Object[]> links = new ArrayList<>();
        Map<Integer, double[]> zoneDp = new HashMap<>(); // zone nr -> {sum of dP seen from the zone, count}
        for (PrjData.AirFlowPath p : d.airFlowPathList) {
            double rn = pb / (287.05 * temp.getOrDefault(p.pzn, ta)), rm = pb / (287.05 * temp.getOrDefault(p.pzm, ta));
            double dp = p.wPset + (rm - rn) * d.grav * p.relHt;
            links.add(new Object[] {time, p.nr, dp, p.mult * flow(d, p, dp), 0.0});
            zoneDp.computeIfAbsent(p.pzn, k -> new double[2])[0] += dp;
            zoneDp.get(p.pzn)[1]++;
            zoneDp.computeIfAbsent(p.pzm, k -> new double[2])[0] -= dp;
            zoneDp.get(p.pzm)[1]++;
        }
        List<Object[]> zones = new ArrayList<>();
        for (PrjData.Zone z : d.zoneList) {
            double[] s = zoneDp.getOrDefault(z.nr, new double[] {0, 1});
            double t = temp.get(z.nr);
            zones.add(new Object[] {time, z.nr, t, s[0] / s[1], pb / (287.05 * t)});
        }

        write(base + ".lfr", table(new StringBuilder(), LINK_COLS, links));
        write(base + ".nfr", table(new StringBuilder(), ZONE_COLS, zones));
        List<Object[]> xp = new ArrayList<>(), xz = new ArrayList<>();
        for (PrjData.AirFlowPath p : d.airFlowPathList) xp.add(new Object[] {p.nr, p.pzn, p.pzm, p.pe, p.vntsDesc});
        for (PrjData.Zone z : d.zoneList) xz.add(new Object[] {z.nr, z.pl, z.name});
        StringBuilder xrf = table(new StringBuilder("Paths\n"), new String[] {"P#", "n#", "m#", "e#", "name"}, xp);
        write(base + ".xrf", table(xrf.append("\nZones\n"), new String[] {"Z#", "l#", "name"}, xz));

        File db = new File(base + ".sqlite3");
        Files.deleteIfExists(db.toPath());
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath())) {
            try (Statement st = c.createStatement()) {
                st.execute("CREATE TABLE LINKPATHDATA (DateTime TEXT, PathNumber INTEGER, dP REAL, Flow0 REAL, Flow1 REAL)");
                st.execute("CREATE TABLE NODEZONEFLOWDATA (DateTime TEXT, ZoneNumber INTEGER, Temperature REAL, Pressure REAL, Density REAL)");
            }
            c.setAutoCommit(false);
            insert(c, "INSERT INTO LINKPATHDATA VALUES (?,?,?,?,?)", links);
            insert(c, "INSERT INTO NODEZONEFLOWDATA VALUES (?,?,?,?,?)", zones);
            c.commit();
        }
        log.append("Zones: ").append(zones.size()).append(", paths: ").append(links.size())
                .append("\nWrote .lfr .nfr .xrf .sqlite3\n");
    }

    /** Mass flow (kg/s) through one path at dp: the element's power law turb*|dp|^expt with the sign of dp. */
    private static double flow(PrjData d, PrjData.AirFlowPath p, double dp) {
        double c, n;
        if (d.plrOrfMap.containsKey(p.pe)) { c = d.plrOrfMap.get(p.pe).turb; n = d.plrOrfMap.get(p.pe).expt; }
        else if (d.plrLeakAreaMap.containsKey(p.pe)) { c = d.plrLeakAreaMap.get(p.pe).turb; n = d.plrLeakAreaMap.get(p.pe).expt; }
        else if (d.plrShaftMap.containsKey(p.pe)) { c = d.plrShaftMap.get(p.pe).turb; n = d.plrShaftMap.get(p.pe).expt; }
        else if (d.plrStairMap.containsKey(p.pe)) { c = d.plrStairMap.get(p.pe).turb; n = d.plrStairMap.get(p.pe).expt; }
        else if (d.selfRegulatingVentMap.containsKey(p.pe)) {
            PrjData.AirFlowTypeSelfRegulatingVent v = d.selfRegulatingVentMap.get(p.pe);
            return Math.signum(dp) * v.maxFlowRate * Math.min(1, Math.abs(dp) / v.regulatingPressure);
        } else return p.Fahs; // no element: an air-handling path carries its design flow
        return Math.signum(dp) * c * Math.pow(Math.abs(dp), n);
    }

    private static StringBuilder table(StringBuilder sb, String[] cols, List<Object[]> rows) {
        sb.append(String.join("\t", cols)).append('\n');
        for (Object[] r : rows) {
            for (int i = 0; i < r.length; i++) sb.append(i > 0 ? "\t" : "").append(r[i]);
            sb.append('\n');
        }
        return sb;
    }

    private static void write(String path, CharSequence text) throws Exception {
        Files.writeString(new File(path).toPath(), text, Charset.defaultCharset());
    }

    private static void insert(Connection c, String sql, List<Object[]> rows) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (Object[] r : rows) {
                for (int i = 0; i < r.length; i++) ps.setObject(i + 1, r[i]);
                ps.executeUpdate();
            }
        }
    }
}
