/*
 * Checks that a PrjData written by PrjWriter and read back by PrjParser has the same public field
 * values. filled() builds a small project: two levels, an orifice element and a leakage-area
 * element, two zones, two paths and one air-handling system. write() renders it to a string and
 * parse() reads that string back as UTF-8 bytes. assertSameFields then walks both objects
 * reflectively, leaving out the names in SKIPPED. The other tests repeat the round trip under a
 * German default locale and with an extra schedule point inserted.
 */
package evdator.io.contamx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PrjRoundTripTest
{
    /** What the format leaves out on purpose: wind profile records, AHS colour and name, element descriptions, path names. */
    private static final Set<String> SKIPPED = Set.of("refObj", "PrjData.windProfileList", "AHS.color", "AHS.name", "AirFlowElem.desc",
        "AirFlowPath.vntsDesc");

    static PrjData filled()
    {
        PrjData p = new PrjData();
        // Each double is later compared with Double.equals, so the written text must carry enough
        // digits to give back the exact same value, including small exponents such as 1e-15.
        p.Xref = 1.5; p.Yref = -2.25; p.Zref = 3; p.angle = 45; p.uXYZ = 2;
        p.T = 300.5; p.steadyStateSim.Ta = 280.25; p.steadyStateSim.Wd = 135;
        p.cyclic.abscnvg = 1e-15; p.acnvg = 1e-13;
        p.nlev = 2;
        for (int i = 1; i <= 2; i++)
        {
            PrjData.Level l = new PrjData.Level("floor" + i);
            l.nr = i; l.refHt = 3 * (i - 1); l.delHt = 3; l.levelName = "Floor_" + i;
            // Floor 1 gets one icon and floor 2 gets none, so both a filled array and an empty
            // array make the trip.
            l.ni = 2 - i;
            // Every slot must be filled, because assertSameFields turns arrays into List.of, which
            // throws on a null element.
            l.icons = new PrjData.Icon[l.ni];
            if (l.ni > 0)
            {
                l.icons[0] = new PrjData.Icon();
                l.icons[0].iconType = 5; l.icons[0].rowPos = 10; l.icons[0].colPos = 12; l.icons[0].nrNum = 1;
            }
            p.levelList.add(l);
        }
        // The count fields are public and compared like everything else, so each must come back
        // equal to what was set here.
        p.nafe = 2;
        PrjData.AirFlowElem orf = new PrjData.AirFlowElem("orifice");
        orf.nr = 1; orf.icon = 23; orf.type = "plr_orfc"; orf.name = "Orifice"; orf.desc = "";
        PrjData.AirFlowTypePlrOrf orfData = new PrjData.AirFlowTypePlrOrf();
        orfData.lam = 0.001; orfData.turb = 0.6; orfData.expt = 0.5; orfData.area = 0.25; orfData.coef = 0.6;
        // Element data is keyed by the element's nr, so key 1 ties this record to orf.
        p.plrOrfMap.put(1, orfData);
        PrjData.AirFlowElem leak = new PrjData.AirFlowElem("leak");
        leak.nr = 2; leak.icon = 23; leak.type = "plr_leak1"; leak.name = "Leak"; leak.desc = "";
        PrjData.AirFlowTypePlrLeakArea leakData = new PrjData.AirFlowTypePlrLeakArea();
        leakData.coef = 0.65; leakData.pres = 4; leakData.area1 = 0.0001; leakData.expt = 0.65;
        p.plrLeakAreaMap.put(2, leakData);
        p.airFlowList.addAll(List.of(orf, leak));
        p.nzone = 2;
        for (int i = 1; i <= 2; i++)
        {
            PrjData.Zone z = new PrjData.Zone("room" + i);
            z.nr = i; z.flags = 3; z.pl = i; z.vol = 30 * i; z.T0 = 293.15; z.name = "Room_" + i;
            p.zoneList.add(z);
        }
        p.npath = 2;
        for (int i = 1; i <= 2; i++)
        {
            PrjData.AirFlowPath fp = new PrjData.AirFlowPath("path" + i);
            // The two paths differ in pzn (-1 or 1) and in wPset (12.5 or 0), so both kinds of
            // value are compared.
            fp.nr = i; fp.pzn = i == 1 ? -1 : 1; fp.pzm = 2; fp.pe = i; fp.pld = 1; fp.relHt = 1.25;
            fp.mult = 2; fp.wPset = i == 1 ? 12.5 : 0; fp.wazm = 90; fp.vntsDesc = "Path " + i;
            p.airFlowPathList.add(fp);
        }
        p.nahs = 1;
        PrjData.AHS ahs = new PrjData.AHS();
        ahs.nr = 1; ahs.zoneR = 1; ahs.zoneS = 2; ahs.pathR = 1; ahs.pathS = 2; ahs.pathX = 2; ahs.name = "AHS"; ahs.desc = "desc";
        p.ahsList.add(ahs);
        return p;
    }

    static String write(PrjData p)
    {
        StringWriter text = new StringWriter();
        PrintWriter writer = new PrintWriter(text);
        PrjWriter.writePrjFile(writer, p);
        writer.flush();
        return text.toString();
    }

    static PrjData parse(String text) { return PrjParser.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))); }

    @Test
    void writtenProjectParsesBackToTheSameValues() throws Exception
    {
        PrjData p = filled();
        assertSameFields(p, parse(write(p)), "PrjData");
    }

    @Test
    void parsesTheWrittenProjectUnderAnotherDefaultLocale() throws Exception
    {
        Locale old = Locale.getDefault();
        // German formatting writes decimal commas, so this test passes only if neither the writer
        // nor the parser formats numbers by the default locale; finally restores the locale for
        // other tests.
        Locale.setDefault(Locale.GERMANY);
        try
        {
            PrjData p = filled();
            assertSameFields(p, parse(write(p)), "PrjData");
        }
        finally { Locale.setDefault(old); }
    }

    @Test
    void daySchedulePointsBetweenTheFirstAndLastAreSkipped() throws Exception
    {
        PrjData p = filled();
        p.ndsch = 1; p.nrSche = 1; p.npts = 3; p.nameSche = "day"; p.scheDesp = "points";
        p.timeScheStart = "00:00:00"; p.ctrlScheStart = 0; p.timeScheEnd = "24:00:00"; p.ctrlScheEnd = 1;
        // Multiline ^ anchors at the start of the end-point line, so "  24:00:00 1" becomes
        // "12:00:00 0.5\n  24:00:00 1": a middle point is placed before the end point.
        String text = write(p).replaceFirst("(?m)^(\\s*24:00:00)", "12:00:00 0.5\n$1");
        PrjData back = parse(text);
        // The end point must still read back as 24:00:00 and 1.0, and the paths after it must
        // match too, so skipping the extra point must not shift what the parser reads next.
        assertEquals(List.of("24:00:00", 1.0), List.of(back.timeScheEnd, back.ctrlScheEnd));
        assertSameFields(p.airFlowPathList, back.airFlowPathList, "PrjData.airFlowPathList");
    }

    /** Compares every public field, going into lists, maps, arrays and PrjData's own types. */
    static void assertSameFields(Object expected, Object actual, String path) throws Exception
    {
        // Lists and maps are handled before PrjData types, so a list field is compared element by
        // element, not through its fields.
        if (expected instanceof List<?> e && actual instanceof List<?> a)
        {
            assertEquals(e.size(), a.size(), path);
            for (int i = 0; i < e.size(); i++)
                assertSameFields(e.get(i), a.get(i), path + "[" + i + "]");
        }
        else if (expected instanceof Map<?, ?> e && actual instanceof Map<?, ?> a)
        {
            // The key sets must be equal, so an extra or missing key in actual fails even when the
            // shared values match.
            assertEquals(e.keySet(), a.keySet(), path);
            for (Object key : e.keySet())
                assertSameFields(e.get(key), a.get(key), path + "[" + key + "]");
        }
        else if (expected != null && expected.getClass().getName().startsWith(PrjData.class.getName()))
        {
            for (Field f : expected.getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers()) && !SKIPPED.contains(f.getName())
                    && !SKIPPED.contains(expected.getClass().getSimpleName() + "." + f.getName()))
                    assertSameFields(f.get(expected), f.get(actual), path + "." + f.getName());
        }
        else if (expected instanceof int[] e)
            assertTrue(java.util.Arrays.equals(e, (int[]) actual), path);
        else if (expected instanceof Object[] e)
            assertSameFields(List.of(e), List.of((Object[]) actual), path);
        else
            assertEquals(expected, actual, path);
    }
}
