/*
 * Turns each flow element of the model into a PrjData air flow element. Each element's number
 * continues from the current list size. Its model's parameters go into the map for that model,
 * keyed by that number. The power-law coefficients are derived from the element's values and the
 * project density. The list count is stored in nafe at the end.
 */
package evdator.feature.flowpaths;

import java.util.Map;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.feature.comps.IPrjDataWriter;
import evdator.feature.flowpaths.FlowElement.LeakageAreaType;
import evdator.feature.flowpaths.FlowElement.PowerlawModel;
import evdator.io.contamx.PrjData;

/**
 * Writes the flow elements, numbered 1..n, each with the power law of its model: the mass flow
 * turb·ΔP^expt (kg/s, ΔP in Pa) at the air density of the project. Each element's refObj is the
 * FlowElement. The linear coefficient lam is the one that meets the power law at 1 Pa.
 */
public class FlowElementPrjWriter implements IPrjDataWriter
{
    /** The transition Reynolds number written for orifices. */
    private static final double ORIFICE_RE = 30;

    /**
     * Runs in the BEFORE_NORMAL group of project writers.
     */
    @Override
    public Order getOrder() { return Order.BEFORE_NORMAL; }

    @Override
    public void addPrjData(EvdatorApp app, EvdatorData md, Map<TypedProp, Object> scenario, PrjData prjData)
    {
        // The factor sqrt(2ρ) turns a velocity-form law Cd·A·sqrt(2ΔP/ρ) into a mass flow; at ρ =
        // 1.2 kg/m³ it is about 1.549.
        double sqrt2Rho = Math.sqrt(2 * prjData.dens);
        for (FlowElement fe : FlowElementData.getRoot(md).flatten(FlowElement.class))
        {
            PrjData.AirFlowElem elem = new PrjData.AirFlowElem(fe);
            // Numbering continues after any entries already in the list; with an empty list the
            // first element gets 1.
            elem.nr = prjData.airFlowList.size() + 1;
            elem.name = fe.getName();
            elem.desc = fe.get(FlowElement.DESC);
            // Read for every model, though only leakage areas and orifices use them.
            double cd = fe.get(FlowElement.DISCHARGE_COEFF), n = fe.get(FlowElement.FLOW_EXPONENT);
            double area = fe.get(FlowElement.CROSS_SECTIONAL_AREA).get(SI.METER.pow(2));
            PowerlawModel model = fe.get(FlowElement.POWERLAW_MODEL);
            if (model == PowerlawModel.LEAKAGE_AREA)
            {
                LeakageAreaType type = fe.get(FlowElement.LEAKAGE_AREA_TYPE);
                PrjData.AirFlowTypePlrLeakArea leak = new PrjData.AirFlowTypePlrLeakArea();
                TypedProp<UnitDouble> prop = new FlowElement.LeakageAreaTypeInfo(type).prop;
                // The value is taken in the unit of its prop's default: m² per item, m (m²/m) per
                // length, and unitless per area.
                double la = fe.get(prop).get(prop.defVal.getUnit());
                // The ordinals 0 to 2 give plr_leak1, plr_leak2 and plr_leak3.
                elem.type = "plr_leak" + (type.ordinal() + 1);
                leak.coef = cd;
                leak.pres = fe.get(FlowElement.REFERENCE_PRESSURE).get(SI.PASCAL);
                // Only the area field of the chosen kind is non-zero.
                leak.area1 = type == LeakageAreaType.ITEM ? la : 0;
                leak.area2 = type == LeakageAreaType.LENGTH ? la : 0;
                leak.area3 = type == LeakageAreaType.AREA ? la : 0;
                leak.expt = n;
                // Q = Cd·A·sqrt(2ΔPr/ρ)·(ΔP/ΔPr)^n, as a mass flow.
                leak.turb = leak.lam = cd * la * sqrt2Rho * Math.pow(leak.pres, 0.5 - n);
                prjData.plrLeakAreaMap.put(elem.nr, leak);
            }
            else if (model == PowerlawModel.ORIFICE)
            {
                PrjData.AirFlowTypePlrOrf orf = new PrjData.AirFlowTypePlrOrf();
                elem.type = "plr_orfc";
                orf.area = area;
                orf.dia = fe.get(FlowElement.HYDRAULIC_DIAMETER).get(SI.METER);
                orf.coef = cd;
                orf.Re = ORIFICE_RE;
                orf.expt = n;
                // At 1 Pa the flow is Cd·A·sqrt(2ρ); the default open door gives 0.6·1.8·1.549 ≈
                // 1.67 kg/s.
                orf.turb = orf.lam = cd * area * sqrt2Rho;
                prjData.plrOrfMap.put(elem.nr, orf);
            }
            else if (model == PowerlawModel.SHAFT)
            {
                PrjData.AirFlowTypePlrShaft shaft = new PrjData.AirFlowTypePlrShaft();
                elem.type = "plr_shaft";
                shaft.Ht = fe.get(FlowElement.SHAFT_HEIGHT).get(SI.METER);
                shaft.area = area;
                shaft.perim = fe.get(FlowElement.PERIMETER).get(SI.METER);
                shaft.rough = fe.get(FlowElement.ROUGHNESS).get(SI.METER);
                // Fully rough turbulent friction over the hydraulic diameter: ΔP = f·(H/D)·ρv²/2.
                double dh = 4 * area / shaft.perim, f = Math.pow(-2 * Math.log10(Math.max(shaft.rough, 1e-6) / (3.7 * dh)), -2);
                // Square-law friction makes the flow go as ΔP^0.5.
                shaft.expt = 0.5;
                // Solving ΔP = f·(H/D)·ρv²/2 for v and multiplying by ρA gives
                // A·sqrt(2ρ)·sqrt(D/(fH))·sqrt(ΔP). With H 3 m, A 1 and f 0.0196 this is about
                // 1.549·4.12 ≈ 6.38 kg/s at 1 Pa.
                shaft.turb = shaft.lam = area * sqrt2Rho * Math.sqrt(dh / (f * shaft.Ht));
                prjData.plrShaftMap.put(elem.nr, shaft);
            }
            else
            {
                // A self-regulating vent carries its own flow limit and pressures, and no
                // power-law coefficients.
                PrjData.AirFlowTypeSelfRegulatingVent vent = new PrjData.AirFlowTypeSelfRegulatingVent();
                elem.type = "srv_jwa";
                vent.maxFlowRate = fe.get(FlowElement.MAX_FLOW).get(SI.KILOGRAM.divide(SI.SECOND));
                vent.regulatingPressure = fe.get(FlowElement.REGULATING_PRESSURE).get(SI.PASCAL);
                vent.reverseFlowFraction = fe.get(FlowElement.REVERSE_FLOW_FRACTION);
                prjData.selfRegulatingVentMap.put(elem.nr, vent);
            }
            // Added after its map entry, so the next element's number is one higher.
            prjData.airFlowList.add(elem);
        }
        // The count includes any entries that were in the list before this writer ran.
        prjData.nafe = prjData.airFlowList.size();
    }
}
