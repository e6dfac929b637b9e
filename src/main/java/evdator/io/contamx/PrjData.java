/*
 * Holds the parsed project in memory as one serializable object. It has scalar settings with
 * defaults, count fields paired with lists of levels, airflow elements, air handling systems,
 * zones, flow paths and wind profiles, and per-kind maps of element parameters keyed by integer.
 * The constructor fills in two weather presets, four solver setting objects and empty lists.
 * Lookup methods find entries either by their nr or by the identity of the refObj passed at
 * construction. assertValid checks that each count matches its list and that entries are numbered
 * 1..n in list order.
 */
package evdator.io.contamx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Holds all loaded data as well as functions for accessing it.
 * 
 */
public class PrjData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String version;

	/**
	 * The lists start empty and every count starts at 0, so a freshly constructed object passes
	 * assertValid.
	 */
	public PrjData() {
		name = "ContamW";
		version = "3.4.0.1";
		steadyStateSim = new WeatherData(0.0, 0.0);
		windPresTest = new WeatherData(1.0, 270.0);
		// Only cyclic sets sim_mf and leaves slae, rs and gamma null. The other three set slae 0
		// and rs 1 instead.
		cyclic = new LinearSolverContam(0, null, null, 30, 0.0001, 1e-15, 1.25, null, 0);
		// nonTrace and trace get identical values but are separate instances, so changing one
		// leaves the other untouched.
		nonTrace = new LinearSolverContam(null, 0, 1, 100, 1e-06, 1e-15, 1.1,
				1.0, 0);
		trace = new LinearSolverContam(null, 0, 1, 100, 1e-06, 1e-15, 1.1,
				1.0, 0);
		// Same values as nonTrace except gamma, which stays null.
		cvodeSolver = new LinearSolverContam(null, 0, 1, 100, 1e-06, 1e-15, 1.1, null,
				0);
		levelList = new ArrayList<>();
		// Fixed at 12 slots, and nothing in this class resizes it.
		scheIndics = new int[12];
		airFlowList = new ArrayList<>();
		ahsList = new ArrayList<>();
		zoneList = new ArrayList<>();
		airFlowPathList = new ArrayList<>();
		windProfileList = new ArrayList<>();
	}
	
	/**
	 * Each check uses Java assert, so it only takes effect when assertions are enabled; otherwise
	 * the method checks nothing. Whenever it returns, it returns true. The plrOrfMap-style maps,
	 * AHS contents and the other counters such as nn or njct are not checked.
	 */
	public boolean assertValid() {
		assertEquals(nlev, levelList.size());
		// For example, three levels must carry nr 1, 2, 3 in that order; nr values 1, 3, 2 fail at
		// index 1.
		assertProperNr(levelList, level -> level.nr);
		
		assertEquals(nafe, airFlowList.size());
		assertProperNr(airFlowList, afe -> afe.nr);
		
		assertEquals(nahs, ahsList.size());
		assertProperNr(ahsList, ahs -> ahs.nr);
		
		assertEquals(nzone, zoneList.size());
		assertProperNr(zoneList, zone -> zone.nr);
		
		assertEquals(npath, airFlowPathList.size());
		assertProperNr(airFlowPathList, p -> p.nr);
		
		assertEquals(nwpf, windProfileList.size());
		assertProperNr(windProfileList, wp -> wp.nr);
		
		return true;
	}
	
	/**
	 * A count of 3 with a list of 2 fails with the message "Expected 3 found 2".
	 */
	private static void assertEquals(int fromCounter, int actualSize) {
		assert fromCounter == actualSize : "Expected " + fromCounter + " found " + actualSize;
	}
	
	private<T> void assertProperNr(List<T> vals, Function<T, Integer> extractNr) {
		for(int i = 0; i < vals.size(); ++i) {
			int nr = extractNr.apply(vals.get(i));
			assert nr == i + 1;
		}
	}
	
	/**
	 * Linear scan returning null when no zone has this nr. If several zones share the nr, findAny
	 * may return any one of them.
	 */
	public Zone findZone(int nr) {
		return zoneList.stream().filter(obj -> obj.nr == nr).findAny().orElse(null);
	}
	
	public AirFlowPath findFlowPath(int nr) {
		return airFlowPathList.stream().filter(obj -> obj.nr == nr).findAny().orElse(null);
	}
	
	/**
	 * Overload resolution matters here: an int argument picks findZone(int), but a boxed Integer
	 * binds to this Object overload and is compared by reference, not by nr.
	 */
	public Zone findZone(Object obj) {
		return getUsingRefObj(zoneList, o -> o.refObj, obj);
	}

	public Level findLevel(Object obj) {
		return getUsingRefObj(levelList, o -> o.refObj, obj);
	}

	public AirFlowElem findAirFlowElem(Object airFlowElem) {
		return getUsingRefObj(airFlowList, o -> o.refObj, airFlowElem);
	}

	public WindProfile findWindProfile(Object wp) {
		return getUsingRefObj(windProfileList, o -> o.refObj, wp);
	} 

	// Matches by identity of the reference object
	private<T, R> T getUsingRefObj(List<T> vals, Function<T, R> extracter, R refObj) {
        // Entries are scanned in list order and the first identity match wins. A null argument
        // matches the first entry built with the no-arg constructor, because that entry's refObj
        // is null.
        for (T o : vals) {
            if(extracter.apply(o) == refObj)
                return o;
		}
        // When nothing matches and assertions are enabled, this throws AssertionError; with
        // assertions disabled, the caller gets null.
        assert false;
        return null;
    }

	// Following are 1:1 with values in PRJ file
	public int echo = 1;
	public int rows = 58;
	public int cols = 66;
	public int ud;
	public int uf;
	public double T = 293.15;
	public int uT = 2;
	public double N;
	public double wH = 10;
	public int u; // default 0
	public double Ao = .6;
	public double a = .28;
	public double scale = 1;
	public int us;
	public int orgRow = 56;
	public int orgCol = 1;
	public int invYaxis;
	public int showGeom;
	public WeatherData steadyStateSim;
	public WeatherData windPresTest;
	public double Xref;
	public double Yref;
	public double Zref;
	public double angle;
	public int uXYZ;

	public double epsP = .01;
	public double epsS = .01;
	/**
	 * Times are kept as hh:mm:ss text and are not parsed here. dStart and dEnd use a "1/1" form,
	 * while the date fields below use "Jan01".
	 */
	public String tShift = "00:00:00";
	public String dStart = "1/1";
	public String dEnd = "1/1";

	public int wp;
	public int mf;
	public int wpctrig;
	public double latd = 40;
	public double longtd = -90;
	public double tznr = -6;
	public double altd;
	public double Tgrnd = 283.15;
	public int utg = 2;
	public int u_a;

	public int sim_af;
	public int afcalc = 1;
	public int afmaxi = 30;
	public double afrcnvg = 1e-5;
	public double afacnvg = 1e-6;
	public double afrelax = .75;
	public int uac;
	public double Pbldg = 50.0;
	public int uPb;
	public int slae; // airflow linear solver
	public int rs = 1;
	public int aflmaxi = 100; // iterations for air flow
	public double aflcnvg = 1e-6; // airflow convergence criteria
	public int aflinit = 1;
	public int Tadj;
	public LinearSolverContam cyclic;
	public LinearSolverContam nonTrace;
	public LinearSolverContam trace;
	public LinearSolverContam cvodeSolver;

	public int mfSolver;
	public int sim1dz = 1;
	public int sim1dd;
	public double celldx = .1;
	public int simVjt;
	public int udx;
	public int cvode;
	public double rcnvg = 1e-6; // CVODE relative &
	public double acnvg = 1e-13; // absolute convergence
	public double dtmax;
	public int tsdens = 0;
	public double relax = .75;
	public int tsmaxi = 20;
	public int cnvgSS = 1;
	public int densZP;
	public int stackD;
	public int dodMdt;
	public String dateSt = "Jan01";
	public String timeSt = "00:00:00";
	public String date0 = "Jan01";
	public String time0 = "00:00:00";
	public String date1 = "Jan01";
	public String time1 = "24:00:00";
	public String tStep = "00:05:00";
	public String tList = "01:00:00";
	public String tScrn = "01:00:00";
	public int restart;
	public String date = "Jan01";
	public String time = "00:00:00";
	public int list = 1;
	public int doDlg = 0;
	public int pfsave = 1;
	public int zfsave = 1;
	public int zcsave = 1;
	public int achvol;

	public int achsave;
	public int abwsave;
	public int cbwsave;
	public int expsave;
	public int ebwsave;
	public int zaasave;
	public int zbwsave;
	public int rzf;
	public int rzm;
	public int rz1;

	public int csm = 1;
	public int srf = 1;
	public int log = 1;
	public int bcx;
	public int dcx;
    public int pfq = 1;
    public int zfq = 1;
    public int zcq = 1;
    public double dens = 1.2041;
    public double grav = 9.8055;
    /**
     * Stored verbatim as one preformatted string; nothing in this class splits or validates it.
     */
    public String extra = "  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0";

    public int nrvals;
    public int valZ;
    public int valD;
    public int valC;
    public int cfd;
    public double cfdcnvg = .01;
    public int var;
    public int zref;
    public int maxi = 1000;
    public int dtcmo = 1;
    public int solv = 1;
    public int smooth = 1;
    public double cnvgUVW = .001;
    public double cnvgT = .001;

	public int nctm;
	public int nspcs;

	// Levels
	public int nlev;
	/**
	 * Must hold exactly nlev entries with nr running from 1, per assertValid; findLevel searches
	 * it by refObj identity.
	 */
	public List<Level> levelList;

	// Schedules
	public int ndsch;
	public int nrSche;
	public int npts;
	public int shap;
	public int utyp;
	public int ucnv;

	public String nameSche = "";
	public String scheDesp = "";
	public String timeScheStart = "00:00:00";
	public String timeScheEnd = "00:00:00";

	public double ctrlScheStart;
	public double ctrlScheEnd;
    
	// week Schedules
	public int nwsch;
	public int nrWeekSch;
	public int utypWeek;
	public int ucnvWeek;
    public String nameWeekSch;
    public String weekDesc;
    public int[] scheIndics;

	// Building wind pressure profiles
	public int nwpf;
	/**
	 * Paired with nwpf and searched by refObj identity in findWindProfile.
	 */
	public List<WindProfile> windProfileList;

	// Flow elements
	public int nkinr;
	public int nflte;
	public int nfilt;
	public int ncse;
	public int nafe;
	public List<AirFlowElem> airFlowList;
	/**
	 * These maps sit outside assertValid, so their keys and sizes are never compared with nafe or
	 * airFlowList.
	 */
	public Map<Integer, AirFlowTypePlrOrf> plrOrfMap = new HashMap<>();
	public Map<Integer, AirFlowTypePlrLeakArea> plrLeakAreaMap = new HashMap<>();
	public Map<Integer, AirFlowTypePlrStair> plrStairMap = new HashMap<>();
	public Map<Integer, AirFlowTypePlrShaft> plrShaftMap = new HashMap<>();
	public Map<Integer, AirFlowTypeSelfRegulatingVent> selfRegulatingVentMap = new HashMap<>();

	// AHS
	public int ndfe;
	public int nselmt;
	public int nctrl;
	public int nahs;
	/**
	 * AHS has no refObj, so unlike the other lists there is no identity lookup for it, only the
	 * count and numbering check.
	 */
	public List<AHS> ahsList;

	// Zones
	public int nzone;
	public List<Zone> zoneList;

	// Flow paths
	public int nn;
	public int npath;
	/**
	 * Searched by nr through findFlowPath, not by refObj.
	 */
	public List<AirFlowPath> airFlowPathList;

	public int njct;
	public int numOfMassFractions;

    public int ndct;
    public int ncss;
    public int npexp;

	public int nosch;
	public int nnote;

	/**
	 * degrees and coefficient are separate lists that start empty; nothing in this class ties
	 * their lengths to each other or to npts.
	 */
	public static class WindProfile implements Serializable {
		private static final long serialVersionUID = 1L;
		public int nr;
		public int npts;
		public int graphLineType = 1; // default
		public String name;
		public String description;
		public ArrayList<Double> degrees;
		public ArrayList<Double> coefficient;
		/**
		 * Final and set once in the constructor; findWindProfile compares it with == against the
		 * caller's object.
		 */
		public final Object refObj;

		public WindProfile(Object refObj) {
			this.refObj = refObj;
			degrees = new ArrayList<>();
			coefficient = new ArrayList<>();
		}
	}

	public static class AirFlowPath implements Serializable {
		private static final long serialVersionUID = 1L;

		public int nr;
		public String vntsDesc;
		public int flags;
		public int pzn;
		public int pzm;
		public int pe;
		public int pf;
		public int pw;
		public int pa;
		public int ps;
		public int pc;
		public int pld;
		public double X;
		public double Y;
		public double relHt;
		public double mult;
		public double wPset;
		public double wPmod;
		public double wazm;
		public double Fahs;
		public int xmax;
		public int xmin;
		public int icon;
		public int dir;
		public int color;
		public int u_Ht;
		public int u_XY;
		public int u_dp;
		public int u_F;
		public int cdvf;
		public int cfd;
		public final Object refObj;

		/**
		 * Leaves refObj null, so such a path can only be found by nr.
		 */
		public AirFlowPath() { this(null); }

		public AirFlowPath(Object refObj) {
			this.refObj = refObj;
			vntsDesc = "";
		}
	}

	public static class Zone implements Serializable {
		private static final long serialVersionUID = 1L;

		public int nr;
		public int flags;
		public int ps;
		public int pc;
		public int pk;
		public int pl;
		public double relHt;
		public double vol;
		public double T0;
		public int P0;
		public String name;
		public int color;
		public int u_Ht;
		public int uT;
		public int uP;
		public int uV;
		public int cdaxis;
		public int cdvf;
		public int cfd;
		public final Object refObj;

		/**
		 * A zone made this way has a null refObj, and findZone(null) would return the first such
		 * zone.
		 */
		public Zone() { this(null); }

		public Zone(Object refObj) {
			this.refObj = refObj;
		}
	}

	/**
	 * The only list element type here without a refObj and without a constructor.
	 */
	public static class AHS implements Serializable {
		private static final long serialVersionUID = 1L;

		public int nr;
		public int zoneR;
		public int zoneS;
		public int pathR;
		public int pathS;
		public int pathX;
		public int color;
		public String name;
		public String desc;
	}

	public static class AirFlowElem implements Serializable {
		private static final long serialVersionUID = 1L;
		public int nr;
		public int icon;
		public String type;
		public String name;
		public String desc;
		public final Object refObj;

		public AirFlowElem() { this(null); }

		public AirFlowElem(Object refObj) {
			this.refObj = refObj;
		}
	}

	/**
	 * Has no nr field; the key in plrShaftMap is the only identifier, and the same holds for the
	 * other parameter classes below.
	 */
	public static class AirFlowTypePlrShaft implements Serializable {
		private static final long serialVersionUID = 1L;
		public double lam;
		public double turb;
		public double expt;
		public double Ht;
		public double area;
		public double perim;
		public double rough;
		public int uA;
		public int uD;
		public int uP;
		public int uR;
	}

	public static class AirFlowTypePlrStair implements Serializable {
		private static final long serialVersionUID = 1L;
		public double lam;
		public double turb;
		public double expt;
		public double Ht;
		public double area;
		public int peo;
		public int tread;
		public int uA;
		public int uD;
	}

	public static class AirFlowTypePlrOrf implements Serializable {
		private static final long serialVersionUID = 1L;
		public double lam;
		public double turb;
		public double expt;
		public double area;
		public double dia;
		public double coef;
		public double Re;
		public int uA;
		public int uD;
	}

	public static class AirFlowTypePlrLeakArea implements Serializable {
		private static final long serialVersionUID = 1L;
		public double lam;
		public double turb;
		public double expt;
		public double coef;
		public double pres;
		public double area1;
		public double area2;
		public double area3;
		public int uA1;
		public int uA2;
		public int uA3;
		public int udP;
	}

	public static class AirFlowTypeSelfRegulatingVent implements Serializable {
		private static final long serialVersionUID = 1L;
		public double maxFlowRate;
		public double regulatingPressure;
		public double reverseFlowFraction;
		public int uF;
		public int uP;
	}

	public static class WeatherData implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Leaves Ws and Wd at 0. Field initializers such as Ta and Pb still run for both
		 * constructors.
		 */
		public WeatherData() {
		}

		public WeatherData(double windSpeed, double windDirection) {
			Ws = windSpeed;
			Wd = windDirection;
		}

		public double Ta = 293.15;
		public double Pb = 101325.0;
		public double Ws;
		public double Wd;
		public double rh;
		public int day = 1;
		/**
		 * A new array is created per instance, so editing one WeatherData's units does not affect
		 * another.
		 */
		public int[] unitsCollection = new int[] { 0, 0, 3, 0 };
	}

	/**
	 * sim_mf, slae, rs and gamma are boxed so they can be null, as PrjData's constructor passes
	 * for some of them; unboxing a null one into a primitive throws NullPointerException.
	 */
	public static class LinearSolverContam implements Serializable {
		private static final long serialVersionUID = 1L;
		public LinearSolverContam() {
		}

		/**
		 * Arguments map in order, except that rel goes to relcnvg and abs to abscnvg.
		 */
		public LinearSolverContam(Integer simMf, Integer slae, Integer rs, int maxi, double rel, double abs, double relax,
				Double gamma, int ucc) {
			this.sim_mf = simMf;
			this.slae = slae;
			this.rs = rs;
			this.maxi = maxi;
			relcnvg = rel;
			abscnvg = abs;
			this.relax = relax;
			this.gamma = gamma;
			this.ucc = ucc;
		}

		public Integer sim_mf;
		public Integer slae;
		public Integer rs;
		public int maxi;
		public double relcnvg, abscnvg;
		public double relax;
		public Double gamma;
		public int ucc;
	}
	
	public static class Icon implements Serializable {		
		private static final long serialVersionUID = 1L;
		/**
		 * Plain holder; nothing in this class fills or reads these values.
		 */
		public int iconType, rowPos, colPos, nrNum;
	}
	
	public static class Level implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Delegates with a null refObj, which makes findLevel(null) return the first level built
		 * this way.
		 */
		public Level() { this(null); }

		public Level(Object refObj) {
			this.refObj = refObj;
		}
		public int nr;
		public double refHt;
		public double delHt;
		/**
		 * Not kept in step with icons. icons stays null until assigned, and ni is never compared
		 * with its length.
		 */
		public int ni = 0; // no of icons
		public int u_rfht;
		public int u_dlht;
		public String levelName;
		public Icon[] icons;
		/**
		 * Set once, and findLevel matches it by identity.
		 */
		public final Object refObj;
	}
}
