/*
 * Appends a single global air handling system to the project data written for export. It adds a
 * return zone and a supply zone, one flow path per AHS point linking that point's room zone with
 * the matching global zone, and three global paths for recirculation, outdoor air and exhaust. A
 * final AHS record ties these zones and paths together by number. Zone and path numbers are the
 * 1-based list positions, so the order of the adds determines every cross-reference.
 */
package evdator.feature.ahs;

import java.util.Map;

import org.jscience.physics.units.SI;

import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.RestorableProperties;
import evdator.data.EvdatorData;
import evdator.data.schematics.elevators.ElevatorUtil;
import evdator.feature.comps.IPrjDataWriter;
import evdator.feature.simparams.SimParamsFeature;
import evdator.feature.simparams.SimParamsProps;
import evdator.io.contamx.PrjData;

public class AHSPrjDataWriter implements IPrjDataWriter {

	@Override
	public IPrjDataWriter.Order getOrder() {
		return IPrjDataWriter.Order.NORMAL;
	}

	/**
	 * Reads the simulation's default zone temperature in kelvin; both global zones start at this
	 * temperature.
	 */
	private double getDefaultZoneTemp(EvdatorData md) {
		RestorableProperties simParamsData = (RestorableProperties)md.getComponentData(SimParamsFeature.GUID);
		return simParamsData.get(SimParamsProps.defaultZoneTemp).get(SI.KELVIN);
	}
	
	@Override
	public void addPrjData(EvdatorApp app, EvdatorData md, Map<TypedProp, Object> scenario, PrjData prjData) {
		// Global AHS Zones
		PrjData.Zone zoneReturn = new PrjData.Zone(null);
			prjData.zoneList.add(zoneReturn);
			// nzone is kept equal to the list length after each add.
			prjData.nzone = prjData.zoneList.size();
			// The zone number is the list size right after the add, i.e. its 1-based position:
			// with 5 zones already present, the return zone gets 6 and the supply zone 7.
			int indexReturn = prjData.zoneList.size();
			zoneReturn.nr = indexReturn;
			zoneReturn.flags = 10;
			zoneReturn.ps = 0;
			zoneReturn.pc = 0;
			zoneReturn.pk = 0;
			zoneReturn.pl = 1;
			zoneReturn.relHt = 0;
			zoneReturn.vol = 0;
			zoneReturn.T0 = getDefaultZoneTemp(md);
			zoneReturn.P0 = 0;
			zoneReturn.name = "Global_AHS(Ret)";
			zoneReturn.color = -1;
			zoneReturn.u_Ht = 0;
			zoneReturn.uT = 0;
			zoneReturn.uP = 0;
			zoneReturn.uV = 0;
			zoneReturn.cdaxis = 0;
			zoneReturn.cdvf = 0;
			zoneReturn.cfd = 0;
		PrjData.Zone zoneSupply = new PrjData.Zone(null);
			prjData.zoneList.add(zoneSupply);
			prjData.nzone = prjData.zoneList.size();
			int indexSupply = prjData.zoneList.size();
			zoneSupply.nr = indexSupply;
			zoneSupply.flags = 10;
			zoneSupply.ps = 0;
			zoneSupply.pc = 0;
			zoneSupply.pk = 0;
			zoneSupply.pl = 1;
			zoneSupply.relHt = 0;
			zoneSupply.vol = 0;
			zoneSupply.T0 = getDefaultZoneTemp(md);
			zoneSupply.P0 = 0;
			zoneSupply.name = "Global_AHS(Sup)";
			zoneSupply.color = -1;
			zoneSupply.u_Ht = 0;
			zoneSupply.uT = 0;
			zoneSupply.uP = 0;
			zoneSupply.uV = 0;
			zoneSupply.cdaxis = 0;
			zoneSupply.cdvf = 0;
			zoneSupply.cfd = 0;
		
		// AHS Supply and Return Flows
		AHSRoot root = (AHSRoot)md.getComponentData(AHSFeature.GUID);
		// Points in nested groups are included through flatten. Room zones and levels are looked
		// up with findZone and findLevel, so they must already be present in prjData.
		for (AHSPoint point : root.flatten(AHSPoint.class)) {
			PrjData.AirFlowPath pointFP = new PrjData.AirFlowPath(point);
			pointFP.vntsDesc = point.getName();
			prjData.airFlowPathList.add(pointFP);
			// The path number is the list size after the add, the same 1-based scheme used for the
			// zones.
			pointFP.nr = prjData.airFlowPathList.size();
			pointFP.flags = 8; //AHS Connection
			// A return point carries flow from its room zone (pzn) into the global return zone
			// (pzm). A supply point carries flow from the global supply zone into its room.
			if (point.get(AHSPoint.TYPES) == AHSPoint.Types.RETURN) {
				pointFP.pzn = prjData.findZone(point.get(AHSPoint.ROOM)).nr;
				pointFP.pzm = indexReturn;
			}
			if (point.get(AHSPoint.TYPES) == AHSPoint.Types.SUPPLY) {
				pointFP.pzn = indexSupply;
				pointFP.pzm = prjData.findZone(point.get(AHSPoint.ROOM)).nr;
			}
			pointFP.pe = 0;
			pointFP.pf = 0;
			pointFP.pw = 0;
			pointFP.pa = 1;
			pointFP.ps = 0;
			pointFP.pc = 0;
			// The path is placed on the level that holds the point's room floor.
			pointFP.pld = prjData.findLevel(ElevatorUtil.getFloor(md, point.get(AHSPoint.ROOM))).nr;
			pointFP.relHt = 0;
			pointFP.mult = 1.0;
			// The design flow rate is exported in kg/s.
			pointFP.Fahs = point.get(AHSPoint.DESIGN_FLOW_RATE).getValue(SI.KILOGRAM.divide(SI.SECOND));
			pointFP.icon = 128;
			pointFP.dir = 2;
			pointFP.u_Ht = 0;
			pointFP.u_XY = 0;
			pointFP.u_dp = 0;
			pointFP.u_F = 0;
		}
		
		// AHS Recirculation, Outdoor, and Exhaust Flow Paths
		PrjData.AirFlowPath fpRecirculation = new PrjData.AirFlowPath(null);
			fpRecirculation.vntsDesc = "ahs_recirc";
		PrjData.AirFlowPath fpOutdoor = new PrjData.AirFlowPath(null);
			fpOutdoor.vntsDesc = "ahs_outdoor";
		PrjData.AirFlowPath fpExhaust = new PrjData.AirFlowPath(null);
			fpExhaust.vntsDesc = "ahs_exhaust";
		
		// The three global paths take the next consecutive 1-based numbers after the existing
		// paths, e.g. 7 paths give 8, 9 and 10.
		int indexRecirculation = prjData.airFlowPathList.size()+1;
		int indexOutdoor = indexRecirculation+1;
		int indexExhaust = indexOutdoor+1;
		
		fpRecirculation.nr = indexRecirculation;
		fpRecirculation.flags = 16;  //Global AHS Recirculation
		// Recirculation runs from the return zone to the supply zone. The outdoor and exhaust
		// paths each touch only one global zone, with the other end set to -1.
		fpRecirculation.pzn = indexReturn;
		fpRecirculation.pzm = indexSupply;
		fpRecirculation.pld = 1;
		fpRecirculation.relHt = 0;
		fpRecirculation.mult = 1.0;
		fpRecirculation.wazm =-1.0;
		fpRecirculation.icon = 0;
		fpRecirculation.dir = 6;
		fpRecirculation.u_Ht = 0;
		fpRecirculation.u_XY = 0;
		fpRecirculation.u_dp = 0;
		fpRecirculation.u_F = 0;
		fpOutdoor.nr = indexOutdoor;
		fpOutdoor.flags = 32;  //Global AHS Outdoor
		fpOutdoor.pzn = -1;
		fpOutdoor.pzm = indexSupply;
		fpOutdoor.pld = 1;
		fpOutdoor.relHt = 0;
		fpOutdoor.mult = 1.0;
		fpOutdoor.wazm =-1.0;
		fpOutdoor.icon = 0;
		fpOutdoor.dir = 6;
		fpOutdoor.u_Ht = 0;
		fpOutdoor.u_XY = 0;
		fpOutdoor.u_dp = 0;
		fpOutdoor.u_F = 0;
		fpExhaust.nr = indexExhaust;
		fpExhaust.flags = 64;  //Global AHS Exhaust
		fpExhaust.pzn = indexReturn;
		fpExhaust.pzm = -1;
		fpExhaust.pld = 1;
		fpExhaust.relHt = 0;
		fpExhaust.mult = 1.0;
		fpExhaust.wazm =-1.0;
		fpExhaust.icon = 0;
		fpExhaust.dir = 6;
		fpExhaust.u_Ht = 0;
		fpExhaust.u_XY = 0;
		fpExhaust.u_dp = 0;
		fpExhaust.u_F = 0;
		// These are added in the same order their numbers were assigned, so each nr matches its
		// list position.
		prjData.airFlowPathList.add(fpRecirculation);
		prjData.airFlowPathList.add(fpOutdoor);
		prjData.airFlowPathList.add(fpExhaust);
		// npath is set only after all per-point and global paths are in the list.
		prjData.npath = prjData.airFlowPathList.size();
		
		// AHS Object
		PrjData.AHS globalAHS = new PrjData.AHS();
			// The one AHS is numbered 1. pathS refers to the outdoor path and pathX to the exhaust
			// path.
			globalAHS.nr = 1;
			globalAHS.zoneR = indexReturn;
			globalAHS.zoneS = indexSupply;
			globalAHS.pathR = fpRecirculation.nr;
			globalAHS.pathX = fpExhaust.nr;
			globalAHS.pathS = fpOutdoor.nr;
			globalAHS.name = "GlobalAHS";
			globalAHS.desc = "";
			globalAHS.color = -1;
		prjData.ahsList.add(globalAHS);
		prjData.nahs = prjData.ahsList.size();
	}
}
