package evdator.feature.results;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Ray3d;
import thunderheadeng.geometry.Util3D;

import evdator.feature.flowpaths.FlowPath;
import evdator.io.contamx.PrjData;

class OutputDataReaderVis {
  /**
   * A single result value read by {@link #getLineSegsResults(PrjData, DataTable)}. Refers to either dP or Flow0, a
   * direction, and a length.
   */
  public static class LineSegData {
    public final PrjData.AirFlowPath airFlowPath;
    public final String refObjDesc;
    public final String col; // dP or Flow0
    public final Ray3d geom;
    public final double valueNoUnit;

    public LineSegData(PrjData.AirFlowPath airFlowPath, String refObjDesc, String col, Ray3d geom, double valueNoUnit) {
      this.airFlowPath = airFlowPath;
      this.refObjDesc = refObjDesc;
      this.col = col;
      this.geom = geom;
      this.valueNoUnit = valueNoUnit;
    }

    /**
     * Copy whose ray length is multiplied by scaleFactor; valueNoUnit keeps the unscaled reading.
     */
    public LineSegData(LineSegData original, double scaleFactor) {
      this.airFlowPath = original.airFlowPath;
      this.refObjDesc = original.refObjDesc;
      this.col = original.col;
      this.valueNoUnit = original.valueNoUnit;
      final double length = original.geom.length * scaleFactor;
      this.geom = new Ray3d(original.geom.origin, original.geom.dir, length);
    }
  }

  /**
   * Builds normalized dP/Flow0 pairs for every air flow path of the input data, using the values from the
   * linkPathData table.
   */
  public static List<LineSegData[]> getLineSegsResults(PrjData inputData, DataTable linkPathData) {
    // Only paths that yield both a dP and a Flow0 entry become a pair; each pair is {dP, Flow0} in
    // that order, which normalize relies on by index.
    List<LineSegData[]> lineSegPairs = new ArrayList<>();
    for (PrjData.AirFlowPath afp : inputData.airFlowPathList) {
      LineSegData dp = getVectorFromInput(afp, linkPathData, "dP");
      LineSegData flow0 = getVectorFromInput(afp, linkPathData, "Flow0");
      if (dp != null && flow0 != null)
        lineSegPairs.add(new LineSegData[] {dp, flow0});
    }
    // An empty result skips normalize, whose maxima would otherwise stay at -Double.MAX_VALUE.
    if (lineSegPairs.isEmpty())
      return Collections.emptyList();

    return normalize(lineSegPairs);
  }

  /**
   * Returns a list of normalized elements by finding the maximal length of dP and of Flow0 and scaling the respective
   * values so that they are less than or equal to 1. Each element of the returned list corresponds one-to-one with an
   * element from the input list.
   * 
   * @param unscaled Input list. Never null.
   * @return List of normalized data. Never null.
   */
  private static List<LineSegData[]> normalize(List<LineSegData[]> unscaled) {
    // Lengths come from Math.abs in getResultsGeom, so they are never negative and the maxima end
    // up at zero or above.
    double dpMax = -Double.MAX_VALUE;
    double flow0Max = -Double.MAX_VALUE;
    for (LineSegData[] pair : unscaled) {
      // dP and Flow0 are scaled independently, e.g. dP lengths 2 and 4 become 0.5 and 1 whatever
      // the Flow0 values are.
      dpMax = Math.max(dpMax, pair[0].geom.length);
      flow0Max = Math.max(flow0Max, pair[1].geom.length);
    }

    // avoid division by zero
    final double dpScale = dpMax != 0.0 ? 1.0 / dpMax : 1.0;
    // When every length is zero the scale stays 1 and the rays keep zero length.
    final double flow0Scale = flow0Max != 0.0 ? 1.0 / flow0Max : 1.0;

    // generate normalized data vectors
    final List<LineSegData[]> scaled = new ArrayList<>(unscaled.size());
    for (int i = 0; i < unscaled.size(); i++) {
      // Copies keep the value, description and origin of the original; only the ray length
      // changes.
      final LineSegData dP = new LineSegData(unscaled.get(i)[0], dpScale);
      final LineSegData flow0 = new LineSegData(unscaled.get(i)[1], flow0Scale);
      scaled.add(new LineSegData[] {dP, flow0});
    }

    return scaled;
  }

  /**
   * Gets the vector of the given column (e.g. dP or Flow0) for the given AirFlowPath. If the AirFlowPath does not refer
   * to a FlowPath then the value returned will be null.
   * 
   * @return Vector value for the column, or null if the AirFlowPath does not refer to a FlowPath.
   */
  public static LineSegData getVectorFromInput(PrjData.AirFlowPath afp, DataTable linkPathData, String col) {
    // The table is read before the type check, so a path that is not a FlowPath still costs a
    // table scan.
    final double value = getValue(linkPathData, afp.nr, col);
    if (!(afp.refObj instanceof FlowPath fp))
      return null;

    final ResultsFlowPathData rfpd = new ResultsFlowPathData(fp);
    // The sign of value picks the end of the path, and its magnitude becomes the ray length.
    final Ray3d geom = rfpd.getResultsGeom(fp.get(FlowPath.DIRECTION), value);

    final String desc = fp.getName();
    return new LineSegData(afp, desc, col, geom, value);
  }

  /** Convenience data class for extracting dP/flow0 geometry from the file data */
  private static class ResultsFlowPathData {
    private final Point3d startPt;
    private final Vector3d startNorm;
    private final Point3d endPt;
    private final Vector3d endNorm;

    /**
     * Exterior links put both ends at the single zone-side location with opposite normals, so
     * either sign draws at the same point.
     */
    public ResultsFlowPathData(FlowPath fp) {
      if (fp.isExterior() && fp.getStartZone() != null) {
        // exterior link with a start zone: both ends at the start location, opposite normals
        startPt = new Point3d(fp.get(FlowPath.START_LOCATION));
        startNorm = new Vector3d(fp.get(FlowPath.START_NORMAL));
        endPt = new Point3d(fp.get(FlowPath.START_LOCATION));
        endNorm = Util3D.negate(fp.get(FlowPath.START_NORMAL));
      } else if (fp.isExterior() && fp.getEndZone() != null) {
        // exterior link with an end zone: both ends at the end location, opposite normals
        startPt = new Point3d(fp.get(FlowPath.END_LOCATION));
        startNorm = Util3D.negate(fp.get(FlowPath.END_NORMAL));
        endPt = new Point3d(fp.get(FlowPath.END_LOCATION));
        endNorm = new Vector3d(fp.get(FlowPath.END_NORMAL));
      } else {
        assert !fp.isExterior();
        // interior link from start to end
        startPt = new Point3d(fp.get(FlowPath.START_LOCATION));
        startNorm = new Vector3d(fp.get(FlowPath.START_NORMAL));
        endPt = new Point3d(fp.get(FlowPath.END_LOCATION));
        endNorm = new Vector3d(fp.get(FlowPath.END_NORMAL));
      }
    }

    // a negative value or a flipped direction (but not both) places the result at the start instead of the end
    public Ray3d getResultsGeom(boolean flipDirection, double value) {
      // Example: value -3 with no flip gives a ray of length 3 at the start; value -3 with a flip
      // gives it at the end.
      final boolean flipStartEnd = flipDirection ^ value < 0;
      if (!flipStartEnd)
        return new Ray3d(endPt, endNorm, Math.abs(value));
      else
        return new Ray3d(startPt, startNorm, Math.abs(value));
    }
  }

  /**
   * Gets the value denoted by colName (e.g. dP, Flow0) of the given FlowPathNr from the linkPathData data table,
   * assuming that table includes columns "PathNumber" and colName. If colName data could not be read or otherwise
   * parsed then 0.0 will be returned.
   */
  private static double getValue(DataTable linkPathData, int nr, String colName) {
    // A missing column gives index -1, which throws inside the loop and lands in the catch, so
    // callers see 0.0.
    try {
      final int colPathNum = Arrays.asList(linkPathData.headers).indexOf("PathNumber");
      final int colValue = Arrays.asList(linkPathData.headers).indexOf(colName);
      for (int row = 0; row < linkPathData.data.length; row++) {
        final String strPathNum = linkPathData.data[row][colPathNum];
        // The first row with a matching path number wins; later duplicates are ignored.
        if (Integer.parseInt(strPathNum) == nr) {
          return Double.parseDouble(linkPathData.data[row][colValue]);
        }
      }
      // A path with no row in the table reads as 0.0, the same as a parse failure.
      return 0.0;
    } catch (Exception e) {
      // The message says pressure delta even when colName is Flow0.
      System.err.println("error parsing pressure delta for element " + nr + " (" + e.getMessage() + ")");
      return 0.0;
    }
  }
}
