package evdator.feature.windprofiles;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.jscience.physics.units.Unit;
import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

import thunderheadeng.gui.Graph;
import thunderheadeng.gui.LWSeries;
import thunderheadeng.gui.table.guiDefaultTableModel;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.PlotData;

import evdator.Intl;
import evdator.EvdatorApp;
import evdator.data.property.Function1dProp;
import evdator.data.value.PiecewiseFunction1d;
import evdator.gui.value.PiecewiseFunction1dEditor;

/**
 * Adds extra curve shape handling
 */
public class WindProfileFunction1dEditor extends PiecewiseFunction1dEditor {
   private static final long serialVersionUID = 1L;

   public WindProfileFunction1dEditor(Function1dProp prop) {
      super(prop);
   }

   @Override
   public void loadValue(PiecewiseFunction1d value) {
      super.loadValue(value);
      getSeries().setName("Linear");
   }

   /**
    * Rows whose x or y cell is empty are skipped, so the spline is built only from complete rows.
    */
   private PiecewiseFunction1d saveValueCubicSpline() {
      guiDefaultTableModel model = getTableModel();
      int rows = model.getRowCount();

      ArrayList<Double> xs = new ArrayList<>();
      ArrayList<Double> ys = new ArrayList<>();

      for (int row = 0; row < rows; ++row) {
         UnitDouble x = (UnitDouble) model.getValueAt(row, 0);
         UnitDouble y = (UnitDouble) model.getValueAt(row, 1);

         if (x == null || y == null)
            continue;

         xs.add(x.getValue(Unit.ONE));
         ys.add(y.getValue(Unit.ONE));
      }

      // An empty table gives an empty curve, as it does for the linear shape.
      if (xs.isEmpty())
         return new PiecewiseFunction1d();

      // create spline function
      CubicSpline cs = new CubicSpline(xs, ys);

      // determine our range. this sets the number of readpoints
      double xRange = xs.get(xs.size()-1);

      // we will put the x,y pairs together in one array
      double[] points = new double[(int)((Math.ceil(xRange) + 1) * 2)];

      // range used for plotting will vary depending on max num. of pts
      int j = 0;
      // Samples fall at whole numbers from 0, one x,y pair per slot, so points holds x0,y0,x1,y1
      // and so on.
      for (double i = 0; i < (points.length / 2); i++) {
         // now calculate the spline values for each range value
         points[j] = i;
         points[j + 1] = cs.calculateYValue(i);
         j += 2;
      }

      // create plot data
      PlotData pd = new PlotData(Unit.ONE, Unit.ONE, false, points);
      // create function
      return PiecewiseFunction1d.newFunction(pd);
   }

   /**
    * Builds the trigonometric shape from the table rows. calculateTrigFunction reads the values at
    * 0, 90, 180 and 270, so those rows must be present.
    */
   private PiecewiseFunction1d saveValueTrig() {
      guiDefaultTableModel model = getTableModel();
      int rows = model.getRowCount();
      Map<Double, Double> vals = new HashMap<>();

      for (int row = 0; row < rows; ++row) {
         UnitDouble x = (UnitDouble) model.getValueAt(row, 0);
         UnitDouble y = (UnitDouble) model.getValueAt(row, 1);

         if (x == null || y == null)
            continue;

         // A repeated x keeps only the last row's y.
         vals.put(x.getValue(Unit.ONE), y.getValue(Unit.ONE));
      }

      // create plot data
      return PiecewiseFunction1d.newFunction(calculateTrigFunction(vals));
   }

   /**
    * Replaces every table row with the entries of value. A null value leaves the table empty.
    */
   private void updateTable(PiecewiseFunction1d value, Function1dProp prop) {
      guiDefaultTableModel model = getTableModel();
      int count = model.getRowCount();

      // remove all existing entries
      for (int row = count - 1; row >= 0; --row) {
         model.removeRow(row);
      }

      if (value == null)
         return;

      PiecewiseFunction1d.Entry[] entries = value.entries;

      // add rows for new info
      for (int i = 0; i < entries.length; ++i) {
         PiecewiseFunction1d.Entry entry = entries[i];

         // set the unit of measure that matches the column
         Unit ux = EvdatorApp.getApp().getUnitSystem().getUnit(prop.x.unitType);
         Unit uy = EvdatorApp.getApp().getUnitSystem().getUnit(prop.y.unitType);

         // Values are converted into the unit currently selected for each column.
         model.setValueAt(entry.x.convert(ux), i, 0);
         model.setValueAt(entry.y.convert(uy), i, 1);
      }
   }

   /**
    * Adds a series built from the given plot data when no series is loaded yet.
    *
    * @param pd the points of the new series
    * @param prop the edited function property
    * @param text the series name, translated before use
    */
   private void addNewSeries(PlotData pd, Function1dProp prop, String text) {
      // Adds nothing if a series is already loaded; the graph is reset only when a new series is
      // added.
      Graph graph = getGraph();
      LWSeries loadedSeries = getSeries();

      PiecewiseFunction1d newfunc = PiecewiseFunction1d.newFunction(pd);

      if (loadedSeries == null) {
         getGraph().reset();
         loadedSeries = toSeries(graph, prop, newfunc, Intl.intl(text), Color.BLUE);
         addSeries(loadedSeries);
      }
   }

   /**
    * Calculates the series points of the trigonometric wind profile shape from
    * the values at 0, 90, 180 and 270 degrees.
    * @param vals values keyed by degree
    * @return the points for each degree from 0 to 360
    */
   private PlotData calculateTrigFunction(Map<Double, Double> vals) {
      // no point in making this number variable. we use ArrayList for Cubic Spline
      // creation.
      double[] points = new double[722]; // 2 stores for each degree from 0 to
                                         // 360

      double valAt0 = vals.get(0.0);
      double valAt90 = vals.get(90.0);
      double valAt180 = vals.get(180.0);
      double valAt270 = vals.get(270.0);
      // The curve does not use the value at 360, so it may be missing.
      Double valAt360 = vals.get(360.0);

      int j = 0;
      for (double i = 0; i < 361; i++) {
         // compute vertical curve.

         double r = Math.toRadians(i);
         double cosR = Math.cos(r);
         double sinR = Math.sin(r);

         double term2;
         // Past 90 and up to 270 degrees cos is negative, so the sign of the cos term is flipped
         // by hand; the even power used here loses that sign. At 180 the sum gives 0.5*((v0+v180)
         // - (v0-v180)) = v180.
         if (i > 90 && i <= 270)
            term2 = -(valAt0 - valAt180) * Math.pow((cosR * cosR), 0.375);
         else
            term2 = (valAt0 - valAt180) * Math.pow((cosR * cosR), 0.375);

         // now calculate the curve value for each degree
         double y = 0.5 * ((valAt0 + valAt180) * Math.pow((cosR * cosR), 0.25)
               + term2
               + (valAt90 + valAt270) * Math.pow((sinR), 4)
               + (valAt90 - valAt270) * (sinR));

         points[j] = i;
         points[j + 1] = y;
         j += 2;
      }

      // create plot data
      return new PlotData(Unit.ONE, Unit.ONE, false, points);
   }

   // =========================================================
   // Loading Routines
   // =========================================================

   public void loadValueTrigonometric(PiecewiseFunction1d value) {
      Semaphore valLock = getSemaphore();
      Function1dProp prop = getProp();

      Map<Double, Double> vals = new HashMap<>();

      // lock re: threading
      if (!valLock.tryAcquire())
         return;

      // The semaphore is released however the load ends, so a failed load does not stop later
      // ones.
      try {
         updateTable(value, prop);

         // populate vals ...
         for (int i = 0; i < value.entries.length; i++) {
            vals.put(value.entries[i].x.get(Unit.ONE), value.entries[i].y.get(Unit.ONE));
         }

         PlotData pd = calculateTrigFunction(vals);
         addNewSeries(pd, prop, "Trigonometric");

         // Loading is not an edit, so the modified flag is cleared.
         setModified(false);
      }
      finally {
         valLock.release();
      }
   }

   /**
    * Loads the given function into the table and plots it as a cubic spline.
    *
    * @param value the function to load
    */
   public void loadValueCubicSpline(PiecewiseFunction1d value) {
      Semaphore valLock = getSemaphore();
      Function1dProp prop = getProp();

      // create the series and add it to this graph
      ArrayList<Double> xs = new ArrayList<>();
      ArrayList<Double> ys = new ArrayList<>();

      // lock re: threading
      if (!valLock.tryAcquire())
         return;

      // As in loadValueTrigonometric, the semaphore is released however the load ends.
      try {
         updateTable(value, prop);

         // populate vals ...
         for (int i = 0; i < value.entries.length; i++) {
            xs.add(value.entries[i].x.get(Unit.ONE));
            ys.add(value.entries[i].y.get(Unit.ONE));
         }

         // create spline function
         CubicSpline cs = new CubicSpline(xs, ys);

         // determine our range
         // it sets the number of readpoints ...
         double xRange = xs.get(xs.size()-1);
         // we will put the x,y pairs together in one array
         double[] points = new double[(int)((Math.ceil(xRange) + 1) * 2)];

         int j = 0;
         for (double i = 0; i < (points.length / 2); i++) {
            // now calculate the spline values for each range value
            points[j] = i;
            points[j + 1] = cs.calculateYValue(i);
            j += 2;
         }

         // create plot data
         PlotData pd = new PlotData(Unit.ONE, Unit.ONE, false, points);

         addNewSeries(pd, prop, "Cubic Spline");

         setModified(false);
      }
      finally {
         valLock.release();
      }
   }

   /**
    * Redraws the graph with the curve shape of the given wind profile type.
    *
    * @param type the wind profile shape
    * @param trigAllowed whether the third shape is drawn as the trigonometric curve
    */
   public void updateCurve(WindProfile.Types type, boolean trigAllowed) {
      Function1dProp prop = getProp();
      Graph graph = getGraph();
      PiecewiseFunction1d func = null;
      String seriesText = "";

      if (type == WindProfile.Types.CURVE1) {
         func = saveValue();
         seriesText = "Linear";
      } else if (type == WindProfile.Types.CURVE2) {
         func = saveValueCubicSpline();
         seriesText = "Cubic Spline";
      } else if (type == WindProfile.Types.CURVE3) {
         func = trigAllowed ? saveValueTrig() : saveValue();
         seriesText = trigAllowed ? "Trigonometric" : "Linear";
      }

      graph.reset();
      addSeries(toSeries(graph, prop, func, Intl.intl(seriesText), Color.BLUE));
   }

   /**
    * Private class for cubic spline interpolation through a set of points.
    */
   private class CubicSpline {
      // our storage for the coefficients that get calculated
      // can then be used to find an interpolated y-value for a given x-value
      // but first we have to calculate the coefficient arrays.
      private ArrayList<Double> coefA = new ArrayList<>();
      private ArrayList<Double> coefB = new ArrayList<>();
      private ArrayList<Double> coefC = new ArrayList<>();
      private ArrayList<Double> coefD = new ArrayList<>();

      // temporary copies of the original xs and ys used to create the spline.
      // these are needed at various points in the calculations
      private ArrayList<Double> d_xs;
      private ArrayList<Double> d_ys;

      /**
       * Public constructor
       *
       * @param xs values for the independent variable
       * @param ys values for the dependent variable
       */
      public CubicSpline(ArrayList<Double> xs, ArrayList<Double> ys) {

         // this is really just a shorthand to avoid problems w/ matrix dimensions
         int n = xs.size();

         d_xs = xs;
         d_ys = ys;

         for (int i = 0; i < n; i++) {
            coefA.add(ys.get(i));
         }

         // a Matrix pkg / lib is required here.

         /*
          * First phase is to get the differences between consecutive x-values:
          * subtract the current x-value from the next x-value (index+1). This
          * represents the 'h' values which will be used in a few different places ...
          */
         ArrayList<Double> h = diff(xs); // step widths

         // next we calc 'coef C' ( we'll store it in an array for now )
         Matrix A = calA(h, n);

         Matrix B = calB(ys, h, n);

         // next we have to get the inverse matrix for matrix A ...
         Matrix A1 = A.inv();
         // multiply the inverse with B,
         // then multiply the result by 0.5 to calc coeff C values
         Matrix m = A1.mtimes(B);

         // m holds the second derivatives M, and c = M/2. The last knot gets no a-b-c-d interval
         // of its own.
         for (int i = 0; i < (n-1); i++) {
            coefC.add((m.getAsDouble(i, 0) / 2));
         }

         // we add one to the index to compare the next element
         for (int i = 0; i < (n-1); i++) {
            // b = (y[i+1]-y[i])/h - h*M[i]/2 - h*(M[i+1]-M[i])/6. For example, with h = 1, y going
            // 0 to 1 and M all zero, b = 1.
            coefB.add((ys.get(i + 1) - ys.get(i)) / h.get(i)
                  - h.get(i) / 2 * m.getAsDouble(i, 0) - h.get(i) / 6 * (m.getAsDouble(i + 1, 0) - m.getAsDouble(i, 0)));
            coefD.add((m.getAsDouble(i + 1, 0) - m.getAsDouble(i, 0)) / (6 * h.get(i)));
         }
      }

      /**
       * Internal function to get the differences between consecutive elements
       *
       * @param x the values
       * @return the differences
       */
      private ArrayList<Double> diff(ArrayList<Double> x) {
         ArrayList<Double> h = new ArrayList<>();

         for (int i = 0; i < x.size() - 1; i++) {
            h.add(x.get(i + 1) - x.get(i));
         }

         return h;
      }

      /**
       * Simply creates the 'A' matrix
       *
       * @param h Values calculated by diff()
       * @param n Range / size
       * @return The newly created A matrix
       */
      private Matrix calA(ArrayList<Double> h, int n) {
         Matrix A = DenseMatrix.Factory.zeros(n, n);

         A.setAsDouble(1, 0, 0);
         A.setAsDouble(1, n - 1, n - 1);

         for (int i = 1; i < (n-1); i++) {
            // The interior rows form the tridiagonal system h[i-1]*M[i-1] + 2*(h[i-1]+h[i])*M[i] +
            // h[i]*M[i+1] = rhs[i].
            A.setAsDouble(2 * (h.get(i - 1) + h.get(i)), i, i);
            A.setAsDouble(h.get(i - 1), i, i-1);
            A.setAsDouble(h.get(i), i, i+1);
         }

         return A;
      }

      /**
       * Calculate the B matrix based on the input points
       *
       * @param y the y-values
       * @param h Values calculated by diff()
       * @param n Range / size
       * @return The newly created B matrix
       */
      private Matrix calB(ArrayList<Double> y, ArrayList<Double> h, int n) {
         Matrix B = DenseMatrix.Factory.zeros(n, 1);

         for (int i = 1; i < (n-1); i++) {
            double rhs = 6 * ((y.get(i + 1) - y.get(i)) / h.get(i)
                  - (y.get(i) - y.get(i-1)) / h.get(i-1));
            B.setAsDouble(rhs, i, 0);
         }

         return B;
      }

      /**
       * Takes an independent variable and interpolates the y value based on a
       * cubic spline
       *
       * @param x the independent variable
       * @return the interpolated y value
       */
      public double calculateYValue(double x) {
         // When x lies on a shared knot, the later interval wins. Any x outside the knots uses
         // interval 0, which extrapolates the first cubic.
         int index = 0;

         for (int i = 0; i < d_xs.size() - 1; i++) {
            if (d_xs.get(i) <= x && x <= d_xs.get(i + 1)) {
               index = i;
            }
         }

         // Cubic Spline Formula:
         double a = coefA.get(index);
         double b = coefB.get(index);
         double c = coefC.get(index);
         double d = coefD.get(index);
         // these should be the previous x value Xi
         double lastX = d_xs.get(index);
         return (a + b * (x - lastX)
          + c * (x - lastX) * (x - lastX)
          + d * (x - lastX) * (x - lastX) * (x - lastX));
      }

   }

}
