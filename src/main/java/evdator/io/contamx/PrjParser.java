package evdator.io.contamx;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

public class PrjParser {

    /**
     * Reads a whole project file from a single stream, strictly in file order, and fills a new
     * PrjData. Nothing is looked up by key, so each call below must match the exact line and token
     * layout of the file. A missing token or line throws from Scanner or from
     * parseInt/parseDouble, and no partial result is returned. The stream is closed when parsing
     * ends, because the Scanner wrapping it is closed.
     */
    public static PrjData parse(InputStream is) {
        PrjData data = new PrjData();
        // Scanner mixes token reads (nextInt, nextDouble, next) with line reads. A token read
        // leaves the scanner just after the token on the same line. Each section therefore ends
        // with nextLine to drop the rest of its last data line, and usually starts with another
        // nextLine to skip a comment line. Adding or removing any read shifts every later section
        // by one line.
        try (Scanner s = new Scanner(is).useLocale(Locale.US)) {
            { // header lines
                // The first line is split without trimming, so the name must start in the first
                // column. Its tokens are name, version and echo flag, and at least three tokens
                // must be present.
                String[] tokens = s.nextLine().split("\\s+");
                data.name = tokens[0];
                data.version = tokens[1];
                data.echo = Integer.parseInt(tokens[2]);
                s.nextLine();
                s.nextLine();
            }

            { // building definition
                data.rows = s.nextInt(); // integer
                data.cols = s.nextInt(); // integer
                data.ud = s.nextInt();
                data.uf = s.nextInt();
                data.T = s.nextDouble(); // real
                data.uT = s.nextInt();
                data.N = s.nextDouble(); // real
                data.wH = s.nextDouble(); // real
                data.u = s.nextInt();
                data.Ao = s.nextDouble(); // real
                data.a = s.nextDouble(); // real
                // Drops the rest of the line that held the last building value, so the next
                // nextLine reads the drawing section's comment line.
                s.nextLine();
            }

            { // drawing parameter
                s.nextLine();
                data.scale = s.nextDouble(); // real
                data.us = s.nextInt();
                data.orgRow = s.nextInt(); // integer
                data.orgCol = s.nextInt(); // integer
                data.invYaxis = s.nextInt();
                data.showGeom = s.nextInt();
                s.nextLine();
            }

            { // steady state condition
                s.nextLine();
                { // steady state simulation condition
                    data.steadyStateSim = new PrjData.WeatherData();
                    data.steadyStateSim.Ta = s.nextDouble(); // real
                    data.steadyStateSim.Pb = s.nextDouble(); // real
                    data.steadyStateSim.Ws = s.nextDouble(); // real
                    data.steadyStateSim.Wd = s.nextDouble(); // real
                    data.steadyStateSim.rh = s.nextDouble(); // real
                    data.steadyStateSim.day = s.nextInt(); // integer
                    // unitsCollection must already exist with room for at least four entries. This
                    // loop only fills it and never allocates it.
                    for (int i = 0; i < 4; i++)
                        data.steadyStateSim.unitsCollection[i] = s.nextInt();
                    s.nextLine();
                }
                { // analyses of wind and stack effects (wind pressure test)
                    data.windPresTest = new PrjData.WeatherData();
                    data.windPresTest.Ta = s.nextDouble(); // real
                    data.windPresTest.Pb = s.nextDouble(); // real
                    data.windPresTest.Ws = s.nextDouble(); // real
                    data.windPresTest.Wd = s.nextDouble(); // real
                    data.windPresTest.rh = s.nextDouble(); // real
                    data.windPresTest.day = s.nextInt(); // integer
                    // No nextLine follows this block, unlike the steady state block above. The
                    // first skip below therefore consumes the remainder of this data line rather
                    // than a whole comment line.
                    for (int i = 0; i < 4; i++)
                        data.windPresTest.unitsCollection[i] = s.nextInt();
                }
                // Nine lines in total are skipped here, starting with the rest of the wind
                // pressure test line. The reference point values are read only after all nine are
                // gone.
                s.nextLine(); // pressure coefficients..
                s.nextLine(); // pressure table...
                s.nextLine(); // zone pres diff.........
                s.nextLine(); // building pressure......
                s.nextLine(); // ref point location.....
                s.nextLine(); // location of ref. height
                s.nextLine(); // write to file.........
                s.nextLine();
                s.nextLine();
            }

            { // reference pressure point
                data.Xref = s.nextDouble(); // real
                data.Yref = s.nextDouble(); // real
                data.Zref = s.nextDouble(); // real
                data.angle = s.nextDouble(); // real rotation angle...
                data.uXYZ = s.nextInt(); // X,Y,Z units
                s.nextLine();
            }

            { // weather parameters
                s.nextLine();
                data.epsP = s.nextDouble(); // real : relaxation pressure
                data.epsS = s.nextDouble(); // real : relaxation stack dp
                // These three values are read as raw strings with next, not parsed. Each must be a
                // single token with no embedded spaces.
                data.tShift = s.next(); // start time of environmental data
                data.dStart = s.next(); // start date
                data.dEnd = s.next(); // end date................
                data.wp = s.nextInt(); // wind pressure switch..........
                data.mf = s.nextInt(); // mass flow units.............
                data.wpctrig = s.nextInt(); // wind pressure test trigger (0=off,1=on)
                s.nextLine();
            }

            { // weather location parameters
                s.nextLine();
                data.latd = s.nextDouble(); // real : latitude
                data.longtd = s.nextDouble(); // real : longitude
                data.tznr = s.nextDouble(); // real : time zone - hour from GMT
                data.altd = s.nextDouble(); // real : altitude.......
                data.Tgrnd = s.nextDouble(); // real : undisturbed ground temperature
                data.utg = s.nextInt(); // undisturbed ground temperature units
                data.u_a = s.nextInt(); // angle units
                s.nextLine();
            }

            { // air flow calculation parameters
                s.nextLine();
                data.sim_af = s.nextInt(); // simulate airflow network
                data.afcalc = s.nextInt(); // calculation method
                data.afmaxi = s.nextInt(); // max number of iterations for AF calcs...
                data.afrcnvg = s.nextDouble(); // AF relative convergence criterion
                data.afacnvg = s.nextDouble(); // AF absolute convergence criterion
                data.afrelax = s.nextDouble(); // AF relaxation factor
                data.uac = s.nextInt(); // units of flow rate
                data.Pbldg = s.nextDouble(); // building pressure
                data.uPb = s.nextInt(); // units of pressure
                s.nextLine();
            }

            { // airflow solver parameters
                s.nextLine();
                data.slae = s.nextInt(); // equation solver method
                data.rs = s.nextInt(); // reordering scheme
                data.aflmaxi = s.nextInt(); // max. number of steady state iterations
                data.aflcnvg = s.nextDouble(); // steady state convergence criterion
                data.aflinit = s.nextInt(); // initialize airflow iteration process
                data.Tadj = s.nextInt(); // adjust temp. difference across units
                s.nextLine();
            }

            { // cyclic variable solver parameters
                s.nextLine();
                data.cyclic = new PrjData.LinearSolverContam();
                data.cyclic.sim_mf = s.nextInt(); // simulate mass flow for cyclic variables
                data.cyclic.maxi = s.nextInt(); // max. number of steady state iterations
                data.cyclic.relcnvg = s.nextDouble(); // steady state relative concentration convergence criterion
                data.cyclic.abscnvg = s.nextDouble(); // steady state absolute concentration convergence criterion
                data.cyclic.relax = s.nextDouble(); // cyclic variable relaxation factor
                data.cyclic.ucc = s.nextInt(); // concentration conversion units
                s.nextLine();
            }

            { // non-trace solver parameters
                // No leading comment line is skipped here. The non-trace values start right after
                // the line the cyclic block finished, and the same holds for the trace and cvode
                // blocks.
                data.nonTrace = new PrjData.LinearSolverContam();
                data.nonTrace.slae = s.nextInt(); // equation solver method
                data.nonTrace.rs = s.nextInt(); // reordering scheme
                data.nonTrace.maxi = s.nextInt(); // max. number of steady state iterations
                data.nonTrace.relcnvg = s.nextDouble(); // steady state relative concentration convergence criterion
                data.nonTrace.abscnvg = s.nextDouble(); // steady state absolute concentration convergence criterion
                data.nonTrace.relax = s.nextDouble(); // cyclic variable relaxation factor
                data.nonTrace.gamma = s.nextDouble(); // adiabatic coefficient
                data.nonTrace.ucc = s.nextInt(); // concentration conversion units
                s.nextLine();
            }

            { // trace solver parameters
                data.trace = new PrjData.LinearSolverContam();
                data.trace.slae = s.nextInt(); // equation solver method
                data.trace.rs = s.nextInt(); // reordering scheme
                data.trace.maxi = s.nextInt(); // max. number of steady state iterations
                data.trace.relcnvg = s.nextDouble(); // steady state relative concentration convergence criterion
                data.trace.abscnvg = s.nextDouble(); // steady state absolute concentration convergence criterion
                data.trace.relax = s.nextDouble(); // cyclic variable relaxation factor
                data.trace.gamma = s.nextDouble(); // adiabatic coefficient
                data.trace.ucc = s.nextInt(); // concentration conversion units
                s.nextLine();
            }

            { // cvode solver parameters
                data.cvodeSolver = new PrjData.LinearSolverContam();
                data.cvodeSolver.slae = s.nextInt(); // equation solver method
                data.cvodeSolver.rs = s.nextInt(); // reordering scheme
                data.cvodeSolver.maxi = s.nextInt(); // maximum integration order...
                data.cvodeSolver.relcnvg = s.nextDouble(); // steady state relative concentration convergence criterion
                data.cvodeSolver.abscnvg = s.nextDouble(); // steady state absolute concentration convergence criterion
                data.cvodeSolver.relax = s.nextDouble(); // cyclic variable relaxation factor
                data.cvodeSolver.ucc = s.nextInt(); // concentration conversion units
                s.nextLine();
            }

            { // 1d airflow parameters
                s.nextLine();
                data.mfSolver = s.nextInt(); // mass flow calculation method
                data.sim1dz = s.nextInt(); // simulate one-dz-airflow
                data.sim1dd = s.nextInt(); // simulate one-dd-airflow
                data.celldx = s.nextDouble(); // cell Dx
                data.simVjt = s.nextInt(); // simulate VJT action
                data.udx = s.nextInt(); // unit of Dx
                s.nextLine();
            }

            { // local airflow solver parameters
                s.nextLine();
                data.cvode = s.nextInt(); // cvode solver
                data.rcnvg = s.nextDouble(); // steady state relative conc. convergence criterion
                data.acnvg = s.nextDouble(); // steady state absolute concentration convergence criterion
                data.dtmax = s.nextDouble(); // maximum time step for steady state
                s.nextLine();
            }

            { // cfd parameters
                s.nextLine();
                data.tsdens = s.nextInt(); // target string number
                data.relax = s.nextDouble(); // relaxation criteria
                data.tsmaxi = s.nextInt(); // max iterations
                data.cnvgSS = s.nextInt(); // stop at convergence
                data.densZP = s.nextInt(); // exchange density with zones
                data.stackD = s.nextInt(); // use as initial condition for dt
                data.dodMdt = s.nextInt(); // do mass flow exchange (>1 all time steps)
                s.nextLine();
            }

            { // simulation parameters
                s.nextLine();
                // Dates and times are kept as unparsed tokens, so any format without spaces is
                // accepted here. Validation, if any, happens outside this parser.
                data.dateSt = s.next(); // start date: yyyy:mm:dd
                data.timeSt = s.next(); // start time: hh:mm:ss or h.hhhhh
                data.date0 = s.next(); // initial date: same
                data.time0 = s.next(); // initial time: same
                data.date1 = s.next(); // initial date, time: same
                data.time1 = s.next(); // initial time, time: same
                data.tStep = s.next(); // time step: same
                data.tList = s.next(); // time list: same
                data.tScrn = s.next(); // screen update interval
                s.nextLine();
            }

            { // restart simulation parameters
                s.nextLine();
                data.restart = s.nextInt(); // restart simulation at given day/time
                data.date = s.next(); // data: yyyy:mm:dd
                data.time = s.next(); // time: hh:mm:ss
                s.nextLine();
            }

            { // print simulation output flags
                s.nextLine();
                data.list = s.nextInt(); // echo input data file upon load
                data.doDlg = s.nextInt(); // display graphical simulation
                data.pfsave = s.nextInt(); // print full outuput
                data.zfsave = s.nextInt(); // print zone report
                data.zcsave = s.nextInt(); // print zone contaminant
                s.nextLine();
            }

            { // print contaminants simulation output flags
                s.nextLine();
                {
                    // From this point most reads take a whole line and split it after trimming, so
                    // leading spaces are tolerated. The line must still hold at least eight
                    // integer tokens.
                    String[] tokens = s.nextLine().trim().split("\\s+");
                    data.achvol = Integer.parseInt(tokens[0]); // air change print
                    data.achsave = Integer.parseInt(tokens[1]); // save air change
                    data.abwsave = Integer.parseInt(tokens[2]); // avg building wall concentration
                    data.cbwsave = Integer.parseInt(tokens[3]); // indoor wall concentration .05 criteria .95 replacement ventilation
                    data.expsave = Integer.parseInt(tokens[4]); // exposure
                    data.ebwsave = Integer.parseInt(tokens[5]); // external building wall
                    data.zaasave = Integer.parseInt(tokens[6]); // zone age of air
                    data.zbwsave = Integer.parseInt(tokens[7]); // zone building wall
                }
                // The line reads above already consumed their own line ends. This nextLine
                // therefore skips a full following line rather than a line remainder.
                s.nextLine();
            }

            { // trace gas creation flags
                // These flags are read as tokens again, straight after the skipped line, with no
                // comment line of their own.
                data.rzf = s.nextInt(); // record zone conc factors for analyis
                data.rzm = s.nextInt(); //    measured data
                data.rz1 = s.nextInt(); //    one time
                data.csm = s.nextInt(); // trigger source measurements at end of simulation
                data.srf = s.nextInt(); // use reverse flow boolean (0=stack effect,1=wind, 2=both)
                data.log = s.nextInt(); // log scale
                s.nextLine();
            }

            { // predefined contaminant flags
                s.nextLine();
                data.bcx = s.nextInt(); // boundary conditions for mass transfer analysis
                data.dcx = s.nextInt(); // data column number for comparative analysis
                data.pfq = s.nextInt(); // profiles
                data.zfq = s.nextInt(); // zones
                data.zcq = s.nextInt(); // contaminants
                s.nextLine();
            }

            { // flow element environmental conditions
                s.nextLine();
                // The first line of this block was skipped as a comment. Density and gravity come
                // from the next line, trimmed, with two numeric tokens required.
                String[] tokens = s.nextLine().trim().split("\\s+");
                data.dens = Double.parseDouble(tokens[0]); // air density for calculation model
                data.grav = Double.parseDouble(tokens[1]); // acceleration due to gravity
                s.nextLine(); // comment
                // The whole raw line is stored as it is, including any surrounding whitespace.
                data.extra = s.nextLine();
            }

            { // value counts
                // This split is not trimmed, so the count must be the first characters on the
                // line. The same holds for every untrimmed count line below.
                String[] tokens = s.nextLine().split("\\s+");
                data.nrvals = Integer.parseInt(tokens[0]);
                s.nextLine();
                tokens = s.nextLine().trim().split("\\s+");
                data.valZ = Integer.parseInt(tokens[0]);
                data.valD = Integer.parseInt(tokens[1]);
                data.valC = Integer.parseInt(tokens[2]);
                s.nextLine();
            }

            { // cfd flags and convergence criteria
                // Ten tokens are required, and the integer and real fields are mixed. A real value
                // such as 0.001 in an integer slot makes parseInt throw.
                String[] tokens = s.nextLine().trim().split("\\s+");
                data.cfd = Integer.parseInt(tokens[0]);
                data.cfdcnvg = Double.parseDouble(tokens[1]);
                data.var = Integer.parseInt(tokens[2]);
                data.zref = Integer.parseInt(tokens[3]);
                data.maxi = Integer.parseInt(tokens[4]);
                data.dtcmo = Integer.parseInt(tokens[5]);
                data.solv = Integer.parseInt(tokens[6]);
                data.smooth = Integer.parseInt(tokens[7]);
                data.cnvgUVW = Double.parseDouble(tokens[8]);
                data.cnvgT = Double.parseDouble(tokens[9]);
            }

            { // flow paths system parameters
                // The first line of this block is taken as the end of the CFD section and is never
                // checked.
                s.nextLine(); // end of section
                // #airflow controlled zones
                String[] tokens = s.nextLine().split("\\s+");
                data.nctm = Integer.parseInt(tokens[0]);
            }

            { //parameters
                // number of species
                String[] tokens = s.nextLine().split("\\s+");
                data.nspcs = Integer.parseInt(tokens[0]);
                s.nextLine(); // end of section
                { // basic contamx level info
                    String[] toks = s.nextLine().split("\\s+");
                    data.nlev = Integer.parseInt(toks[0]);
                }
                { // descriptors for each level
                    s.nextLine(); // line of arrows
                    data.levelList = new ArrayList<>();
                    // Levels are read in file order. Each level is one descriptor line, then a
                    // separator line, then exactly ni icon lines. If ni is wrong, every later line
                    // lands in the wrong field.
                    for (int n = 0; n < data.nlev; n++) {
                        String[] toks = s.nextLine().trim().split("\\s+");
                        PrjData.Level currentLevel = new PrjData.Level();
                        currentLevel.nr = Integer.parseInt(toks[0]);
                        currentLevel.refHt = Double.parseDouble(toks[1]);
                        currentLevel.delHt = Double.parseDouble(toks[2]);
                        currentLevel.ni = Integer.parseInt(toks[3]);
                        currentLevel.u_rfht = Integer.parseInt(toks[4]);
                        currentLevel.u_dlht = Integer.parseInt(toks[5]);
                        // Only the seventh token is kept as the name, so a level name containing
                        // spaces is cut at its first word.
                        currentLevel.levelName = toks[6];
                        data.levelList.add(currentLevel);
                        s.nextLine(); // line of stars
                        // The icon array is sized from ni as read. If ni is 0, the array is empty
                        // and no icon lines are read. A negative ni makes the array allocation
                        // throw.
                        currentLevel.icons = new PrjData.Icon[currentLevel.ni];
                        for (int i = 0; i < currentLevel.ni; i++) {
                            PrjData.Icon icon = new PrjData.Icon();
                            toks = s.nextLine().trim().split("\\s+");
                            icon.iconType = Integer.parseInt(toks[0]);
                            icon.colPos = Integer.parseInt(toks[1]);
                            icon.rowPos = Integer.parseInt(toks[2]);
                            icon.nrNum = Integer.parseInt(toks[3]);
                            currentLevel.icons[i] = icon;
                        }
                    }
                }
            }

            { // parameter -999

                // This must be the -999 line that closes the level list. The assert checks it only
                // when assertions are enabled with -ea. Without -ea, a misaligned file goes on
                // parsing silently.
                String endOfSection = s.nextLine();
                // schedule descriptions
                {
                    assert "-999".equals(endOfSection.trim());
                    String[] tokens = s.nextLine().split("\\s+");
                    data.ndsch = Integer.parseInt(tokens[0]);

                    // loop thru all day schedules
                    if (data.ndsch > 0) {
                        // A header line exists only when there is at least one schedule. With a
                        // count of 0, the next line is taken directly as the following -999
                        // terminator.
                        s.nextLine();
                    }
                    // Each day schedule uses a header, a description and npts point lines, of
                    // which the first and the last are kept. The schedule fields are single fields
                    // on data rather than a list, so after the loop only the last schedule's
                    // values remain.
                    for (int i = 0; i < data.ndsch; i++) {
                        tokens = s.nextLine().trim().split("\\s+");
                        data.nrSche = Integer.parseInt(tokens[0]);
                        data.npts = Integer.parseInt(tokens[1]);
                        data.shap = Integer.parseInt(tokens[2]);
                        data.utyp = Integer.parseInt(tokens[3]);
                        data.ucnv = Integer.parseInt(tokens[4]);
                        data.nameSche = tokens[5];
                        data.scheDesp = s.nextLine(); // description
                        tokens = s.nextLine().trim().split("\\s+");
                        data.timeScheStart = tokens[0];           // start time
                        // The entry must parse as a double. The time before it is kept as a raw
                        // string.
                        data.ctrlScheStart = Double.parseDouble(tokens[1]);           // schedule entry
                        for (int pt = 2; pt < data.npts; pt++)
                            s.nextLine(); // points between the first and the last
                        tokens = s.nextLine().trim().split("\\s+");
                        data.timeScheEnd = tokens[0];           // end time
                        data.ctrlScheEnd = Double.parseDouble(tokens[1]);           // schedule entry
                    }

                }
                // week schedule descriptions
                {
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    String[] tokens = s.nextLine().split("\\s+");
                    data.nwsch = Integer.parseInt(tokens[0]);

                    // loop thru all week schedules
                    if (data.nwsch > 0) {
                        s.nextLine();
                    }
                    // Each week schedule uses three lines: a header, a description and a line of
                    // 12 day schedule indices. As with day schedules, each pass overwrites the
                    // same fields, and only the last week schedule remains.
                    for (int i = 0; i < data.nwsch; i++) {
                        tokens = s.nextLine().trim().split("\\s+");
                        data.nrWeekSch = Integer.parseInt(tokens[0]);         // schedule counter
                        data.utypWeek = Integer.parseInt(tokens[1]);          // schedule control unit type
                        data.ucnvWeek = Integer.parseInt(tokens[2]);          // schedule control unit conh
                        data.nameWeekSch = tokens[3];
                        data.weekDesc = s.nextLine();
                        data.scheIndics = new int[12];
                        // The index line must hold at least 12 integer tokens. Any extra tokens
                        // are ignored.
                        tokens = s.nextLine().trim().split("\\s+");
                        for (int si = 0; si < 12; si++)
                            data.scheIndics[si] = Integer.parseInt(tokens[si]);          // day schedule indicator
                    }
                }
                // pressure factor descriptions
                {
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    String[] tokens = s.nextLine().split("\\s+");
                    data.nwpf = Integer.parseInt(tokens[0]);
                    while (!"-999".equals(s.nextLine().trim()));
                }
                // discharge descriptions
                {
                    // The count is read straight after the previous terminator, so no separate
                    // -999 check is needed here. The records are then skipped up to the next -999.
                    String[] tokens = s.nextLine().split("\\s+");
                    data.nkinr = Integer.parseInt(tokens[0]);
                    while (!"-999".equals(s.nextLine().trim()));
                }
                // fan flow characteristic descriptions
                {
                    String[] tokens = s.nextLine().split("\\s+");
                    data.nflte = Integer.parseInt(tokens[0]);
                    // Exactly one line follows the count here and is assumed to be the terminator.
                    // It is not checked, so this only stays aligned when the count is 0.
                    s.nextLine();
                }
                // filter flow characteristic descriptions
                {
                    String[] tokens = s.nextLine().split("\\s+");
                    data.nfilt = Integer.parseInt(tokens[0]);
                    // Same single-line assumption as for fans: the section stays aligned only when
                    // it holds no records.
                    s.nextLine();
                }
                // contaminant sorption coefficients
                {
                    String[] tokens = s.nextLine().split("\\s+");
                    data.ncse = Integer.parseInt(tokens[0]);
                    // Same single-line assumption: one line after the count is taken as the
                    // section end.
                    s.nextLine();
                }
                // air flow element
                {
                    // No terminator is read before this count. The previous block's one trailing
                    // line served as it.
                    String[] tokens = s.nextLine().split("\\s+");
                    data.nafe = Integer.parseInt(tokens[0]);
                    data.airFlowList = new ArrayList<>();
                    // Each element uses three lines: a header, a skipped line, and a parameter
                    // line whose layout depends on the type token.
                    for (int i = 0; i < data.nafe; i++) {
                        tokens = s.nextLine().trim().split("\\s+");
                        PrjData.AirFlowElem elem = new PrjData.AirFlowElem();
                        elem.nr = Integer.parseInt(tokens[0]);
                        elem.icon = Integer.parseInt(tokens[1]);
                        // The type string alone decides how the parameter line is read. Its value
                        // is compared exactly and is case-sensitive.
                        elem.type = tokens[2];
                        elem.name = tokens[3];
                        data.airFlowList.add(elem);
                        s.nextLine();
                        tokens = s.nextLine().trim().split("\\s+");
                        // For a type that matches none of the branches, the parameter line is
                        // still consumed but dropped. The element stays in airFlowList with no
                        // entry in any type map.
                        if (elem.type.equals("plr_orfc")) {
                            PrjData.AirFlowTypePlrOrf orfc = new PrjData.AirFlowTypePlrOrf();
                            orfc.lam = Double.parseDouble(tokens[0]);
                            orfc.turb = Double.parseDouble(tokens[1]);
                            orfc.expt = Double.parseDouble(tokens[2]);
                            orfc.area = Double.parseDouble(tokens[3]);
                            orfc.dia = Double.parseDouble(tokens[4]);
                            orfc.coef = Double.parseDouble(tokens[5]);
                            orfc.Re = Double.parseDouble(tokens[6]);
                            orfc.uA = Integer.parseInt(tokens[7]);
                            orfc.uD = Integer.parseInt(tokens[8]);
                            // The maps are keyed by element number. If two elements share a
                            // number, the later one replaces the earlier one in the map, while
                            // both stay in airFlowList. The maps must already be created by
                            // PrjData.
                            data.plrOrfMap.put(elem.nr, orfc);
                        } else if (elem.type.equals("plr_leak1") || elem.type.equals("plr_leak2") || elem.type.equals("plr_leak3")) {
                            PrjData.AirFlowTypePlrLeakArea leakArea = new PrjData.AirFlowTypePlrLeakArea();
                            leakArea.lam = Double.parseDouble(tokens[0]);
                            leakArea.turb = Double.parseDouble(tokens[1]);
                            leakArea.expt = Double.parseDouble(tokens[2]);
                            leakArea.coef = Double.parseDouble(tokens[3]);
                            leakArea.pres = Double.parseDouble(tokens[4]);
                            leakArea.area1 = Double.parseDouble(tokens[5]);
                            leakArea.area2 = Double.parseDouble(tokens[6]);
                            leakArea.area3 = Double.parseDouble(tokens[7]);
                            leakArea.uA1 = Integer.parseInt(tokens[8]);
                            leakArea.uA2 = Integer.parseInt(tokens[9]);
                            leakArea.uA3 = Integer.parseInt(tokens[10]);
                            leakArea.udP = Integer.parseInt(tokens[11]);
                            data.plrLeakAreaMap.put(elem.nr, leakArea);
                        } else if (elem.type.equals("plr_shaft")) {
                            PrjData.AirFlowTypePlrShaft plrShaftElem = new PrjData.AirFlowTypePlrShaft();
                            plrShaftElem.lam = Double.parseDouble(tokens[0]);
                            plrShaftElem.turb = Double.parseDouble(tokens[1]);
                            plrShaftElem.expt = Double.parseDouble(tokens[2]);
                            plrShaftElem.Ht = Double.parseDouble(tokens[3]);
                            plrShaftElem.area = Double.parseDouble(tokens[4]);
                            plrShaftElem.perim = Double.parseDouble(tokens[5]);
                            plrShaftElem.rough = Double.parseDouble(tokens[6]);
                            plrShaftElem.uA = Integer.parseInt(tokens[7]);
                            plrShaftElem.uD = Integer.parseInt(tokens[8]);
                            plrShaftElem.uP = Integer.parseInt(tokens[9]);
                            plrShaftElem.uR = Integer.parseInt(tokens[10]);
                            data.plrShaftMap.put(elem.nr, plrShaftElem);
                        } else if (elem.type.equals("plr_stair")) {
                            PrjData.AirFlowTypePlrStair plrStairElem = new PrjData.AirFlowTypePlrStair();
                            plrStairElem.lam = Double.parseDouble(tokens[0]);
                            plrStairElem.turb = Double.parseDouble(tokens[1]);
                            plrStairElem.expt = Double.parseDouble(tokens[2]);
                            plrStairElem.Ht = Double.parseDouble(tokens[3]);
                            plrStairElem.area = Double.parseDouble(tokens[4]);
                            // peo and tread are parsed as integers, so these fields must be
                            // written without a decimal point.
                            plrStairElem.peo = Integer.parseInt(tokens[5]);
                            plrStairElem.tread = Integer.parseInt(tokens[6]);
                            plrStairElem.uA = Integer.parseInt(tokens[7]);
                            plrStairElem.uD = Integer.parseInt(tokens[8]);
                            data.plrStairMap.put(elem.nr, plrStairElem);
                        } else if (elem.type.equals("srv_jwa")) {
                            PrjData.AirFlowTypeSelfRegulatingVent selfRegulatingVentElem = new PrjData.AirFlowTypeSelfRegulatingVent();
                            selfRegulatingVentElem.maxFlowRate = Double.parseDouble(tokens[0]);
                            selfRegulatingVentElem.regulatingPressure = Double.parseDouble(tokens[1]);
                            selfRegulatingVentElem.reverseFlowFraction = Double.parseDouble(tokens[2]);
                            selfRegulatingVentElem.uF = Integer.parseInt(tokens[3]);
                            selfRegulatingVentElem.uP = Integer.parseInt(tokens[4]);
                            data.selfRegulatingVentMap.put(elem.nr, selfRegulatingVentElem);

                        }
                    }

                }
                // duct2 type2 element
                {
                    // This reads the -999 that closes the air flow element list. No skip line is
                    // read after the element loop, so the list must end directly with it.
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    String[] tokens = s.nextLine().split("\\s+");
                    // Only the count is read. Any duct records would be taken as the next
                    // terminator, so this stays aligned only for a count of 0. The same applies to
                    // every count-only section below.
                    data.ndfe = Integer.parseInt(tokens[0]);
                }
                // semi-element descriptions
                {
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    String[] tokens = s.nextLine().split("\\s+");
                    data.nselmt = Integer.parseInt(tokens[0]);
                }
                // hvac control system descriptions
                {
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    String[] tokens = s.nextLine().split("\\s+");
                    data.nctrl = Integer.parseInt(tokens[0]);
                }
                // airhandling system flags
                {
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    String[] tokens = s.nextLine().split("\\s+");
                    data.nahs = Integer.parseInt(tokens[0]);
                    data.ahsList = new ArrayList<>();
                    // As with schedules, a header line exists only for a non-empty list.
                    if (data.nahs > 0) {
                        s.nextLine();
                    }
                    for (int i = 0; i < data.nahs; i++) {

                        tokens = s.nextLine().trim().split("\\s+");
                        PrjData.AHS ahsRecord = new PrjData.AHS();
                        ahsRecord.nr = Integer.parseInt(tokens[0]);
                        ahsRecord.zoneR = Integer.parseInt(tokens[1]);           // return zone
                        ahsRecord.zoneS = Integer.parseInt(tokens[2]);           // supply zone
                        ahsRecord.pathR = Integer.parseInt(tokens[3]);
                        ahsRecord.pathS = Integer.parseInt(tokens[4]);
                        ahsRecord.pathX = Integer.parseInt(tokens[5]);
                        // Each record is followed by one free text description line, stored
                        // untrimmed.
                        ahsRecord.desc = s.nextLine(); //desc line
                        data.ahsList.add(ahsRecord);
                    }
                }

                { // parameter -999
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    { // zone/flow dataset
                        String[] tokens = s.nextLine().split("\\s+");
                        // A zone occupies exactly one line of at least 19 tokens, and the token
                        // order fixes each field's meaning.
                        data.nzone = Integer.parseInt(tokens[0]);
                        data.zoneList = new ArrayList<>();
                        if (data.nzone > 0) {
                            s.nextLine();
                        }

                        for (int i = 0; i < data.nzone; i++) {
                            tokens = s.nextLine().trim().split("\\s+");
                            PrjData.Zone z = new PrjData.Zone();
                            z.nr = Integer.parseInt(tokens[0]);
                            z.flags = Integer.parseInt(tokens[1]);
                            z.ps = Integer.parseInt(tokens[2]);
                            z.pc = Integer.parseInt(tokens[3]);
                            z.pk = Integer.parseInt(tokens[4]);
                            z.pl = Integer.parseInt(tokens[5]);
                            z.relHt = Double.parseDouble(tokens[6]);
                            z.vol = Double.parseDouble(tokens[7]);
                            z.T0 = Double.parseDouble(tokens[8]);
                            // P0 is parsed as an integer, so a pressure written with a decimal
                            // point throws here.
                            z.P0 = Integer.parseInt(tokens[9]);
                            // The name is a single token. A zone name with spaces shifts every
                            // later field on the line.
                            z.name = tokens[10];
                            z.color = Integer.parseInt(tokens[11]);
                            z.u_Ht = Integer.parseInt(tokens[12]);
                            z.uT = Integer.parseInt(tokens[13]);
                            z.uP = Integer.parseInt(tokens[14]);
                            z.uV = Integer.parseInt(tokens[15]);
                            z.cdaxis = Integer.parseInt(tokens[16]);
                            z.cdvf = Integer.parseInt(tokens[17]);
                            z.cfd = Integer.parseInt(tokens[18]);
                            data.zoneList.add(z);
                        }
                    }
                }

                { // parameter -999
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    { // junction dataset
                        String[] tokens = s.nextLine().split("\\s+");
                        // Only the count is read. Junction records are not parsed, so alignment
                        // depends on nn being 0.
                        data.nn = Integer.parseInt(tokens[0]);
                    }
                }

                { // parameter -999
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    { // air flow path dataset
                        String[] tokens = s.nextLine().split("\\s+");
                        data.npath = Integer.parseInt(tokens[0]);

                        // Same header rule: the header line is skipped only when at least one path
                        // follows.
                        if(data.npath > 0){
                            s.nextLine();
                        }

                        data.airFlowPathList = new ArrayList<>();

                        // Each path is one line of at least 30 tokens, read in a fixed order. The
                        // integer fields xmax and xmin must not carry decimals.
                        for (int i = 0; i < data.npath; i++) {
                            PrjData.AirFlowPath path = new PrjData.AirFlowPath();
                            tokens = s.nextLine().trim().split("\\s+");
                            path.nr = Integer.parseInt(tokens[0]);
                            path.flags = Integer.parseInt(tokens[1]);
                            path.pzn = Integer.parseInt(tokens[2]);
                            path.pzm = Integer.parseInt(tokens[3]);
                            path.pe = Integer.parseInt(tokens[4]);
                            path.pf = Integer.parseInt(tokens[5]);
                            path.pw = Integer.parseInt(tokens[6]);
                            path.pa = Integer.parseInt(tokens[7]);
                            path.ps = Integer.parseInt(tokens[8]);
                            path.pc = Integer.parseInt(tokens[9]);
                            path.pld = Integer.parseInt(tokens[10]);
                            path.X = Double.parseDouble(tokens[11]);
                            path.Y = Double.parseDouble(tokens[12]);
                            path.relHt = Double.parseDouble(tokens[13]);
                            path.mult = Double.parseDouble(tokens[14]);
                            path.wPset = Double.parseDouble(tokens[15]);
                            path.wPmod = Double.parseDouble(tokens[16]);
                            path.wazm = Double.parseDouble(tokens[17]);
                            path.Fahs = Double.parseDouble(tokens[18]);
                            path.xmax = Integer.parseInt(tokens[19]);
                            path.xmin = Integer.parseInt(tokens[20]);
                            path.icon = Integer.parseInt(tokens[21]);
                            path.dir = Integer.parseInt(tokens[22]);
                            path.color = Integer.parseInt(tokens[23]);
                            path.u_Ht = Integer.parseInt(tokens[24]);
                            path.u_XY = Integer.parseInt(tokens[25]);
                            path.u_dp = Integer.parseInt(tokens[26]);
                            path.u_F = Integer.parseInt(tokens[27]);
                            path.cdvf = Integer.parseInt(tokens[28]);
                            path.cfd = Integer.parseInt(tokens[29]);

                            data.airFlowPathList.add(path);
                        }
                    }
                }

                // parameter -999
                { // pressure data
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    String[] tokens = s.nextLine().split("\\s+");
                    // Only the count is kept, and the section is expected to have no records.
                    data.njct = Integer.parseInt(tokens[0]);
                }

                { // parameter -999
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    { // substance table
                        String[] tokens = s.nextLine().split("\\s+");
                        // Only the count is kept. The rest of the substance table is assumed to be
                        // empty.
                        data.numOfMassFractions = Integer.parseInt(tokens[0]);
                    }
                }

                { // parameter -999
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    // control node descriptions
                    {
                        String[] tokens = s.nextLine().split("\\s+");
                        data.ndct = Integer.parseInt(tokens[0]);
                    }
                }

                { // parameter -999
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());

                    {
                        // cfd surface flags
                        String[] tokens = s.nextLine().split("\\s+");
                        data.ncss = Integer.parseInt(tokens[0]);
                    }
                }

                { // parameter -999
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    {
                        // path schedule controls
                        String[] tokens = s.nextLine().split("\\s+");
                        data.nosch = Integer.parseInt(tokens[0]);
                    }
                }

                { // parameter -999
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    { // airflow positive exponents
                        String[] tokens = s.nextLine().split("\\s+");
                        data.npexp = Integer.parseInt(tokens[0]);
                    }
                }

                { // parameter -999
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    { // notes dataset
                        String[] tokens = s.nextLine().split("\\s+");
                        data.nnote = Integer.parseInt(tokens[0]);
                    }
                }

                { // parameter -999
                    endOfSection = s.nextLine();
                    assert "-999".equals(endOfSection.trim());
                    // The line after the final -999 is skipped without checking. Anything after it
                    // in the stream is never read.
                    s.nextLine();
                }


            }

        }

        // Fields that belong to sections skipped above keep their PrjData defaults.
        return data;
    }

}
