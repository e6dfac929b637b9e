/*
 * Writes a project data object to a PrintWriter as a text project file. The file is a fixed
 * sequence of sections, and each is usually a "!" header row of column names followed by value
 * rows. Rows are added to one TableBuilder through printRow, and the text returned by flush is
 * written to the writer after each section. Sections are separated by "-999" lines, and the file
 * closes with an end line. Counts stored in PrjData set how many rows several loops write, so each
 * count must not exceed its list or array.
 */
package evdator.io.contamx;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import thunderheadeng.io.TableBuilder;
import thunderheadeng.util.Global;

/**
 * Holds only static methods and no fields, and a new TableBuilder is made inside each write, so
 * separate calls share no table content.
 */
public class PrjWriter {
    /** cuts the name to 15 characters and replaces everything but letters, digits, '-' and '_' with '_' */
    private static String safeName(String s) {
        // Truncation runs before the replacement, and each replaced character becomes exactly one
        // '_', so the result is never longer than 15. For example, "Main Floor #2" becomes
        // "Main_Floor__2". The (?U) flag makes the character classes Unicode-aware, so letters in
        // any script are kept. StringUtils.truncate returns null for a null input, and replaceAll
        // on that throws a NullPointerException, so every name passed here must be non-null.
        return StringUtils.truncate(s, 15).replaceAll("(?U)[^\\p{IsAlphabetic}\\-_0-9]", "_");
    }

    /**
     * Turns each argument into one cell of the current row and then ends the row with nextRow.
     * Called with no values, as after the first line, it ends an empty row. Only boxed Double,
     * Integer and String values are accepted. Any other type, including null, Long, Float or
     * Boolean, adds no cell: it fails the assert when assertions are enabled, and otherwise the
     * later values of that row shift one column left.
     */
    private static void printRow(TableBuilder tb, Object... objs) {
        for (int i=0;i<objs.length;i++) {
            Object obj=objs[i];
            // Doubles go through Global.format with a second argument of 6, while integers and
            // strings are added as their plain text.
            if (obj instanceof Double) tb.add(Global.format((Double)obj,6));
            else if (obj instanceof Integer) tb.add(((Integer)obj).toString());
            else if (obj instanceof String) tb.add((String)obj);
            else assert false: "Invalid output object type.";
        }
        tb.nextRow();
    }

    /** @warning prj data object must be prefilled with default values and calculated data when file is generated */
    public static void writePrjFile(PrintWriter writer, PrjData p) {
        // The finally block runs whether or not the write throws, so the locale is always reset
        // afterwards. It resets to the JVM default locale, not to whatever Global held before the
        // call.
        try {
            Global.setLocale(Locale.US);
            writePrjFileImpl(writer,p);
        }
        finally {Global.setLocale(Locale.getDefault());}
    }

    /**
     * Uses one TableBuilder for the whole file. The rows added between two flush calls are written
     * out together as one block. Lines written directly with println, such as the "-999"
     * separators, do not go through the table.
     */
    private static void writePrjFileImpl(PrintWriter writer, PrjData p) {
        TableBuilder outputTable = new TableBuilder();
        // Cells that begin with "!" are comment cells, as are the "null !" placeholder cells.
        // These are left-aligned, while every other cell keeps the TableBuilder's default
        // alignment.
        outputTable.setLeftAlignRule((String s)->s.startsWith("!")||s.startsWith("null !"));

        printRow(outputTable, p.name, p.version, p.echo);

        // The empty row adds a blank row after the name, version and echo line, before that block
        // is flushed.
        printRow(outputTable);
        writer.println(outputTable.flush());

        printRow(outputTable, "! rows", "cols", "ud", "uf", "T", "uT", "N", "wH", "u", "Ao", "a");
        printRow(outputTable, p.rows, p.cols, p.ud, p.uf, p.T, p.uT, p.N, p.wH, p.u, p.Ao, p.a);

        printRow(outputTable, "! scale", "us", "orgRow", "orgCol", "invYaxis", "showGeom");
        printRow(outputTable, p.scale, p.us, p.orgRow, p.orgCol, p.invYaxis, p.showGeom);
        writer.println(outputTable.flush());

        printRow(outputTable,"! Ta", "Pb", "Ws", "Wd", "rh", "day", "u..");
        // unitsCollection is indexed 0 to 3, so it needs at least four entries. The single "u.."
        // header label stands over those four unit cells, and the trailing "!" text ends up as a
        // left-aligned comment cell.
        printRow(outputTable,p.steadyStateSim.Ta, p.steadyStateSim.Pb, p.steadyStateSim.Ws, p.steadyStateSim.Wd, p.steadyStateSim.rh, p.steadyStateSim.day,
                        p.steadyStateSim.unitsCollection[0],p.steadyStateSim.unitsCollection[1],p.steadyStateSim.unitsCollection[2],p.steadyStateSim.unitsCollection[3], "! steady simulation");
        // The wind pressure test row uses the same column layout as the steady simulation row, so
        // both rows line up under the same header.
        printRow(outputTable,p.windPresTest.Ta,p.windPresTest.Pb,p.windPresTest.Ws,p.windPresTest.Wd, p.windPresTest.rh, p.windPresTest.day,
                        p.windPresTest.unitsCollection[0],p.windPresTest.unitsCollection[1],p.windPresTest.unitsCollection[2],p.windPresTest.unitsCollection[3], "! wind pressure test");
        writer.println(outputTable.flush());

        // The literal "null" fills the place of each of the six external file names, and the rest
        // of each cell is comment text.
        printRow(outputTable,"null ! no weather file");
        printRow(outputTable,"null ! no contaminant file");
        printRow(outputTable,"null ! no continuous values file");
        printRow(outputTable,"null ! no discrete values file");
        printRow(outputTable,"null ! no WPC file");
        printRow(outputTable,"null ! no EWC file");
        writer.println(outputTable.flush());

        printRow(outputTable,"WPC description");
        writer.println(outputTable.flush());

        printRow(outputTable,"! Xref", "Yref", "Zref", "angle", "u");
        printRow(outputTable,p.Xref, p.Yref, p.Zref, p.angle, p.uXYZ);
        writer.println(outputTable.flush());

        printRow(outputTable,"! epsP","epsS","tShift","dStart","dEnd","wp","mf","wpctrig");
        printRow(outputTable,p.epsP, p.epsS, p.tShift, p.dStart, p.dEnd, p.wp, p.mf, p.wpctrig);
        writer.println(outputTable.flush());

        printRow(outputTable,"! latd", "longtd", "tznr", "altd", "Tgrnd", "u..");
        // Seven values sit under six labels, and the final "u.." label covers the two unit fields
        // utg and u_a.
        printRow(outputTable,p.latd, p.longtd, p.tznr, p.altd, p.Tgrnd, p.utg, p.u_a);
        writer.println(outputTable.flush());

        printRow(outputTable, "! sim_af","afcalc","afmaxi","afrcnvg","afacnvg","afrelax","uac","Pbldg","uPb");
        printRow(outputTable, p.sim_af, p.afcalc, p.afmaxi, p.afrcnvg, p.afacnvg, p.afrelax, p.uac, p.Pbldg, p.uPb);
        writer.println(outputTable.flush());

        printRow(outputTable, "! slae","rs","aflmaxi","aflcnvg","aflinit","Tadj");
        printRow(outputTable, p.slae, p.rs, p.aflmaxi, p.aflcnvg, p.aflinit, p.Tadj);
        writer.println(outputTable.flush());

        printRow(outputTable,"! sim_mf","slae","rs","maxi","relcnvg","abscnvg","relax","gamma","ucc");
        // The empty strings keep the cyclic row aligned, leaving the slae, rs and gamma columns
        // blank.
        printRow(outputTable,p.cyclic.sim_mf, "", "", p.cyclic.maxi, p.cyclic.relcnvg, p.cyclic.abscnvg, p.cyclic.relax, "", p.cyclic.ucc, "! (cyclic)");
        // In the next three rows, the leading "" leaves the sim_mf column blank, so slae and the
        // later values fall under their matching labels.
        printRow(outputTable,"",p.nonTrace.slae, p.nonTrace.rs, p.nonTrace.maxi, p.nonTrace.relcnvg, p.nonTrace.abscnvg, p.nonTrace.relax, p.nonTrace.gamma, p.nonTrace.ucc, "! (non-trace)");
        printRow(outputTable,"",p.trace.slae, p.trace.rs, p.trace.maxi, p.trace.relcnvg, p.trace.abscnvg, p.trace.relax, p.trace.gamma, p.trace.ucc, "! (trace)");
        // The cvode row has no gamma value, so an empty cell holds that column.
        printRow(outputTable,"",p.cvodeSolver.slae, p.cvodeSolver.rs, p.cvodeSolver.maxi, p.cvodeSolver.relcnvg, p.cvodeSolver.abscnvg, p.cvodeSolver.relax, "", p.cvodeSolver.ucc, "! (cvode)");
        writer.println(outputTable.flush());

        printRow(outputTable,"! mf_solver","sim_1dz","sim_1dd","celldx","sim_vjt","udx");
        printRow(outputTable,p.mfSolver, p.sim1dz, p.sim1dd, p.celldx, p.simVjt, p.udx);
        writer.println(outputTable.flush());

        printRow(outputTable,"! cvode","rcnvg","acnvg","dtmax");
        printRow(outputTable,p.cvode, p.rcnvg, p.acnvg, p.dtmax);
        writer.println(outputTable.flush());

        printRow(outputTable,"! tsdens","relax","tsmaxi","cnvgSS","densZP","stackD","dodMdt");
        printRow(outputTable,p.tsdens, p.relax, p.tsmaxi, p.cnvgSS, p.densZP, p.stackD, p.dodMdt);
        writer.println(outputTable.flush());

        printRow(outputTable,"! date_st","time_st","date_0","time_0","date_1","time_1","t_step","t_list","t_scrn");
        printRow(outputTable,p.dateSt, p.timeSt, p.date0, p.time0, p.date1, p.time1, p.tStep, p.tList, p.tScrn);
        writer.println(outputTable.flush());

        printRow(outputTable,"! restart","date","time");
        printRow(outputTable,p.restart, p.date, p.time);
        writer.println(outputTable.flush());

        printRow(outputTable,"! list","doDlg","pfsave","zfsave","zcsave");
        printRow(outputTable,p.list, p.doDlg, p.pfsave, p.zfsave, p.zcsave);
        writer.println(outputTable.flush());

        printRow(outputTable,"! vol","ach","-bw","cbw","exp","-bw","age","-bw");
        printRow(outputTable,p.achvol, p.achsave, p.abwsave, p.cbwsave, p.expsave, p.ebwsave, p.zaasave, p.zbwsave);
        writer.println(outputTable.flush());

        printRow(outputTable,"! rzf","rzm","rz1","csm","srf","log");
        printRow(outputTable,p.rzf, p.rzm, p.rz1, p.csm, p.srf, p.log);
        writer.println(outputTable.flush());

        printRow(outputTable,"! bcx","dcx","pfq","zfq","zcq");
        printRow(outputTable,p.bcx, p.dcx, p.pfq, p.zfq, p.zcq);
        writer.println(outputTable.flush());

        printRow(outputTable,"! dens","grav");
        printRow(outputTable,p.dens, p.grav);
        writer.println(outputTable.flush());

        // The extra values skip the table and are printed by the writer's println, under a fixed
        // index ruler for positions 0 to 15.
        writer.println("! 0  1  2  3  4  5  6  7  8  9  10 11 12 13 14 15 <- extra[]");
        writer.println(p.extra);

        // Only the count row is written here, with no rvals value rows after it.
        printRow(outputTable,p.nrvals, "! rvals:");
        writer.println(outputTable.flush());

        printRow(outputTable,"! valZ","valD","valC");
        printRow(outputTable,p.valZ, p.valD, p.valC);
        writer.println(outputTable.flush());

        printRow(outputTable,"! cfd","cfdcnvg","var","zref","maxi","dtcmo","solv","smooth","cnvgUVW","cnvgT");
        printRow(outputTable,p.cfd, p.cfdcnvg, p.var, p.zref, p.maxi, p.dtcmo, p.solv, p.smooth, p.cnvgUVW, p.cnvgT);
        writer.println(outputTable.flush());

        // Each "-999" line closes the section before it.
        writer.println("-999");
        printRow(outputTable,p.nctm, "! contaminants:");
        writer.println(outputTable.flush());

        printRow(outputTable,p.nspcs, "! species:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable,p.nlev, "! levels plus icon data:");
        writer.println(outputTable.flush());
        // This header is added even when nlev is 0. Level rows and icon rows share one table
        // block, which is flushed once after the loop.
        printRow(outputTable,"! #", "refHt", "delHt", "nicon", "u_rfht", "u_dlht", "name");
        // Reads the first nlev entries of levelList, so the list must hold at least nlev levels.
        // Each level's icons array must likewise hold at least ni entries.
        for (int j=0;j<p.nlev;j++) {
            PrjData.Level level = p.levelList.get(j);
            printRow(outputTable,level.nr, level.refHt, level.delHt, level.ni, level.u_rfht, level.u_dlht, safeName(level.levelName));
            // This sub-header is repeated before the icon rows of every level.
            printRow(outputTable,"!", "icn", "col", "row", "#");
            for (int i = 0;i<level.ni;i++) {
                PrjData.Icon icon = level.icons[i];
                printRow(outputTable,icon.iconType, icon.colPos, icon.rowPos, icon.nrNum);
            }
        }
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable,p.ndsch, "! day-schedules:");
        writer.println(outputTable.flush());
        // The header and rows appear only when ndsch is positive. Each pass reads the same
        // single-schedule fields of p, so the name, description, start point and end point block
        // is repeated ndsch times.
        if (p.ndsch>0) {
            printRow(outputTable,"!", "#", "npts", "shap", "utyp", "ucnv", "name");
            for (int i=0;i<p.ndsch;i++) {
                printRow(outputTable,p.nrSche, p.npts, p.shap, p.utyp, p.ucnv, safeName(p.nameSche));
                printRow(outputTable,safeName(p.scheDesp));
                printRow(outputTable,p.timeScheStart, p.ctrlScheStart);
                printRow(outputTable,p.timeScheEnd, p.ctrlScheEnd);
            }
            writer.println(outputTable.flush());
        }

        writer.println("-999");
        printRow(outputTable,p.nwsch, "! week-schedules:");
        writer.println(outputTable.flush());
        // The week-schedule rows appear only when nwsch is positive. Each pass reads the same week
        // fields of p and is flushed with its own blank line after it, unlike the single flush
        // used for the day schedules.
        if (p.nwsch>0) {
            printRow(outputTable,"! #", "utyp", "ucnv", "name");
            for (int i=0;i<p.nwsch;i++) {
                printRow(outputTable,p.nrWeekSch, p.utypWeek, p.ucnvWeek, safeName(p.nameWeekSch));
                printRow(outputTable,safeName(p.weekDesc));
                // Copying the indices into an Integer list and passing toArray() as the varargs
                // array gives printRow one Integer per cell, so each index becomes its own column.
                ArrayList<Integer> schedules=new ArrayList<>(p.scheIndics.length);
                for (int k = 0;k<p.scheIndics.length;k++) schedules.add(p.scheIndics[k]);
                printRow(outputTable,schedules.toArray());
                writer.println(outputTable.flush());
                writer.println();
            }
        }

        writer.println("-999");
        // The count is written from nwpf, but the loop below walks windProfileList, so the two
        // must agree.
        printRow(outputTable,p.nwpf, "! wind pressure profiles:");
        writer.println(outputTable.flush());

        // Each profile is flushed as its own block. Its npts value sets the number of point rows,
        // so degrees and coefficient must each have at least npts entries.
        for (PrjData.WindProfile profile : p.windProfileList) {
            printRow(outputTable,profile.nr, profile.npts, profile.graphLineType, safeName(profile.name));
            printRow(outputTable,safeName(profile.description));
            for (int i=0;i<profile.npts;i++) printRow(outputTable,profile.degrees.get(i), profile.coefficient.get(i));
            writer.println(outputTable.flush());
        }

        writer.println("-999");
        printRow(outputTable,p.nkinr, "! kinetic reactions:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable,p.nflte, "! filter elements:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable,p.nfilt, "! filters:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable,p.ncse, "! source/sink elements:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable,p.nafe, "! flow elements:");
        writer.println(outputTable.flush());

        // The type string picks which map is read, keyed by the element number. If the map has no
        // entry for that number, the lookup gives null and the field access throws. A type not
        // listed here writes only its name row.
        for (PrjData.AirFlowElem elem:p.airFlowList) {
            printRow(outputTable,elem.nr, elem.icon, elem.type, safeName(elem.name));

            if (elem.type.equals("plr_orfc")) {
                PrjData.AirFlowTypePlrOrf orf = p.plrOrfMap.get(elem.nr);
                printRow(outputTable,"lam", "turb", "expt", "area", "dia", "coef", "Re", "u_A", "u_D");
                printRow(outputTable,orf.lam, orf.turb, orf.expt, orf.area, orf.dia, orf.coef, orf.Re, orf.uA, orf.uD);
            } else if (elem.type.equals("plr_leak1") || elem.type.equals("plr_leak2") || elem.type.equals("plr_leak3")) {
                PrjData.AirFlowTypePlrLeakArea leakArea = p.plrLeakAreaMap.get(elem.nr);
                printRow(outputTable,"lam", "turb", "expt", "coef", "pres", "area1", "area2", "area3", "u_A1", "u_A2", "u_A3", "u_dP");
                printRow(outputTable,leakArea.lam, leakArea.turb, leakArea.expt, leakArea.coef, leakArea.pres, leakArea.area1, leakArea.area2, leakArea.area3, leakArea.uA1, leakArea.uA2, leakArea.uA3, leakArea.udP);
            } else if (elem.type.equals("plr_shaft")) {
                PrjData.AirFlowTypePlrShaft plrShaftElem = p.plrShaftMap.get(elem.nr);
	            printRow(outputTable,"lam", "turb", "expt", "Ht", "area", "perim", "rough", "u_A", "u_D", "u_P", "u_R");
                printRow(outputTable,plrShaftElem.lam, plrShaftElem.turb, plrShaftElem.expt, plrShaftElem.Ht, plrShaftElem.area, plrShaftElem.perim, plrShaftElem.rough, plrShaftElem.uA, plrShaftElem.uD, plrShaftElem.uP, plrShaftElem.uR);
            } else if (elem.type.equals("plr_stair")) {
                PrjData.AirFlowTypePlrStair plrStairElem = p.plrStairMap.get(elem.nr);
                printRow(outputTable,"lam", "turb", "expt", "Ht", "Area", "peo", "tread", "u_A", "u_D");
	            printRow(outputTable,plrStairElem.lam, plrStairElem.turb, plrStairElem.expt, plrStairElem.Ht, plrStairElem.area, plrStairElem.peo, plrStairElem.tread, plrStairElem.uA, plrStairElem.uD);
            } else if (elem.type.equals("srv_jwa")) {
                // Five values sit under three labels; the last two are the unit fields uF and uP.
                printRow(outputTable,"Flow", "dP", "f");
                PrjData.AirFlowTypeSelfRegulatingVent selfRegulatingVent=p.selfRegulatingVentMap.get(elem.nr);
                printRow(outputTable,selfRegulatingVent.maxFlowRate, selfRegulatingVent.regulatingPressure, selfRegulatingVent.reverseFlowFraction, selfRegulatingVent.uF, selfRegulatingVent.uP);
            }
        }
        // The flush happens only when at least one element was written, which avoids printing an
        // empty block when the list is empty.
        if (!p.airFlowList.isEmpty()) writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable,p.ndfe, "! duct elements:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable, p.nselmt, "! control super elements:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable, p.nctrl, "! control nodes:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable, p.nahs, "! simple AHS:");
        writer.println(outputTable.flush());
        if (p.nahs>0) {
            printRow(outputTable,"! #","zr#","zs#","pr#","ps#","px#","color","name");
            // The rows come from ahsList, gated by nahs, and each unit is followed by a row
            // holding its sanitized description.
            for (PrjData.AHS ahs:p.ahsList) {
                printRow(outputTable,ahs.nr, ahs.zoneR, ahs.zoneS, ahs.pathR, ahs.pathS, ahs.pathX, ahs.color, safeName(ahs.name));
                printRow(outputTable,safeName(ahs.desc));
            }
            writer.println(outputTable.flush());
        }

        writer.println("-999");
        // The count is taken from zoneList.size(), while the rows are written only when nzone is
        // positive. For example, with three zones listed and nzone at 0, the file states 3 zones
        // but lists no rows, so the two must agree.
        printRow(outputTable,p.zoneList.size(), "! zones:");
        writer.println(outputTable.flush());
        if (p.nzone>0) {
            printRow(outputTable,"! Z#", "f", "s#", "c#", "k#", "l#", "relHt", "Vol", "T0", "P0", "name", "clr", "uH", "uT", "uP", "uV", "axs", "vf_type", "vf_name");
            for (PrjData.Zone zone:p.zoneList) printRow(outputTable,zone.nr, zone.flags, zone.ps, zone.pc, zone.pk, zone.pl, zone.relHt, zone.vol, zone.T0, zone.P0, safeName(zone.name), zone.color, zone.u_Ht, zone.uT, zone.uP, zone.uV, zone.cdaxis, zone.cdvf, zone.cfd);
            writer.println(outputTable.flush());
        }

        writer.println("-999");
        printRow(outputTable,p.nn, "! initial zone concentrations:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable,p.npath, "! flow paths:");
        writer.println(outputTable.flush());
        // The rows come from airFlowPathList, gated by npath. The last column, fp_name, takes
        // vntsDesc as it is, without going through safeName.
        if (p.npath>0) {
            printRow(outputTable,"! P#", "f", "n#", "m#", "e#", "f#", "w#", "a#", "s#", "c#", "l#", "X", "Y", "relHt", "mult", "wPset", "wPmod", "wazm", "Fahs", "Xmax", "Xmin", "icn", "dir", "color", "u_HT", "u_XY", "u_dp", "u_F", "vf_type", "cfd", "fp_name");
            for (PrjData.AirFlowPath path:p.airFlowPathList) printRow(outputTable,path.nr, path.flags, path.pzn, path.pzm, path.pe, path.pf, path.pw, path.pa, path.ps, path.pc, path.pld, path.X, path.Y, path.relHt, path.mult, path.wPset, path.wPmod, path.wazm, path.Fahs, path.xmax, path.xmin, path.icon, path.dir, path.color, path.u_Ht, path.u_XY, path.u_dp, path.u_F, path.cdvf, path.cfd, path.vntsDesc);
            writer.println(outputTable.flush());
        }

        writer.println("-999");
        printRow(outputTable, p.njct, "! duct junctions:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable, p.numOfMassFractions, "! initial junction concentrations:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable, p.ndct, "! duct segments:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable, p.ncss, "! source/sinks:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable, p.nosch, "! occupancy schedules:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable, p.npexp, "! exposures:");
        writer.println(outputTable.flush());

        writer.println("-999");
        printRow(outputTable, p.nnote, "! annotations:");
        writer.println(outputTable.flush());

        writer.println("-999");
        // This line follows the final "-999" separator and marks the end of the project file.
        writer.println("* end project file.");
    }
}
