/*
 * Holds a string table, a header row plus rows of cells, built from SQL results or row lists and
 * reshaped by methods that return new tables: adding a column, concatenating tables with matching
 * headers, or renaming and converting chosen columns cell by cell. addColumn, append and
 * fromSqlResultSet all finish in fromLists, which copies each row to the header width. The public
 * arrays are final but their cells stay writable, which is why convertColUnits works on a copy.
 */
package evdator.feature.results;

import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;

import java.io.Serializable;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.Unit;

import thunderheadeng.util.Global;

public class DataTable implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final DataTable EMPTY = new DataTable(new String[0], new String[0][]);
	
	public final String[] headers;
	public final String[][] data;
	
	public DataTable(String[] headers, String[][] data) {
		this.headers = headers;
		this.data = data;
	}
	
	/**
	 * Copies the header array and every row array, so cells of the copy can be overwritten without
	 * touching src.
	 */
	public DataTable(DataTable src) {
		this.headers = Arrays.copyOf(src.headers, src.headers.length);
		this.data = new String[src.data.length][];
		for(int row = 0; row < src.data.length; row++) {
			data[row] = Arrays.copyOf(src.data[row], src.data[row].length);
		}
	}
	
	public DataTable addColumn(int index, String header, String fillValue) {
		String[] rowVals = new String[data.length];
		Arrays.fill(rowVals, fillValue);
		return addColumn(index, header, rowVals);
	}
	
	/**
	 * Index follows List.add: 0 inserts first, headers.length appends last, and any other value
	 * throws IndexOutOfBoundsException. For headers {a, b} and index 1 the result is {a, header,
	 * b}, with rowValues[i] at position 1 of row i.
	 */
	public DataTable addColumn(int index, String header, String[] rowValues) {
		assert(rowValues.length == data.length);
		List<String> headers = new ArrayList<>(Arrays.asList(this.headers));
		headers.add(index, header);
		
		List<String[]> rows = new ArrayList<>();
		for(int i = 0; i < data.length; i++) {
			List<String> dataRow = new ArrayList<>(Arrays.asList(data[i]));
			dataRow.add(index, rowValues[i]);
			rows.add(dataRow.toArray(new String[dataRow.size()]));
		}
		return fromLists(headers, rows);
	}
	
	/**
	 * An empty header array on either side takes the other side's headers; otherwise the two must
	 * be equal element by element. Rows of this come first, then those of other.
	 */
	public DataTable append(DataTable other) {
		List<String> headers;
		if(this.headers.length == 0) {
			headers = new ArrayList<>(Arrays.asList(other.headers));
		} else if(other.headers.length == 0) {
			headers = new ArrayList<>(Arrays.asList(this.headers));
		} else {
			if(!Arrays.equals(this.headers, other.headers)) 
				throw new IllegalArgumentException("Headers must match.");
			headers = new ArrayList<>(Arrays.asList(this.headers));
		}
		
		List<String[]> rows = new ArrayList<>();
		for(int i = 0; i < data.length; i++)
			rows.add(data[i]);
		for(int i = 0; i < other.data.length; i++)
			rows.add(other.data[i]);
		
		return fromLists(headers, rows);
	}
	
	public String toCsvString() {
		StringWriter str = new StringWriter();
		ICSVWriter writer = new CSVWriterBuilder(str).withSeparator(',').build();
		writer.writeNext(headers);
		
		for(int row = 0; row < data.length; row++) writer.writeNext(data[row]);
		
		return str.toString();
	}
	
	/**
	 * Column labels are used, so SQL aliases win over column names. JDBC numbers columns from 1,
	 * hence row[i - 1], and a SQL NULL becomes an empty string. The cursor is read to its end but
	 * not closed here.
	 */
	public static DataTable fromSqlResultSet(ResultSet rs) throws SQLException {
		List<String> colNames = new ArrayList<>();
		ResultSetMetaData rsMetaData = rs.getMetaData();
		for(int i = 1; i <= rsMetaData.getColumnCount(); i++) {
			colNames.add(rsMetaData.getColumnLabel(i));
        }
		
		List<String[]> rows = new ArrayList<>();
        while (rs.next()) {
        	String[] row = new String[colNames.size()];
            for(int i = 1; i <= rsMetaData.getColumnCount(); i++) {
            	String value = rs.getString(i); 
            	row[i - 1] = value != null ? value : "";
            }
            rows.add(row);
        }
        return fromLists(colNames, rows);
	}
	
	/**
	 * Each row is copied up to headers.length cells, so a longer row is cut short and a shorter
	 * one makes System.arraycopy throw IndexOutOfBoundsException.
	 */
	public static DataTable fromLists(List<String> colNames, List<String[]> rows) {
		String[] headers = colNames.toArray(new String[colNames.size()]);
    	String[][] data = new String[rows.size()][headers.length];
  
    	for(int i = 0; i < rows.size(); i++) {
    		System.arraycopy(rows.get(i), 0, data[i], 0, headers.length);
    	}
    	
    	return new DataTable(headers, data);
	}
	
	public static class ColTransform {
		public final String headerBefore;
		public final String headerAfter;
		public final Function<String, String> func;
		
		public ColTransform(String headerBefore, String headerAfter, Function<String, String> func) {
			this.headerBefore = headerBefore;
			this.headerAfter = headerAfter;
			this.func = func;
		}
		
		/**
		 * Each cell is parsed as a double, converted from beforeUnit to afterUnit and formatted
		 * through Global.format; a non-numeric or empty cell makes parseDouble throw
		 * NumberFormatException.
		 */
		public ColTransform(String headerBefore, String headerAfter, Unit beforeUnit, Unit afterUnit) {
			this.headerBefore = headerBefore;
			this.headerAfter = headerAfter;
			this.func = (val) -> {
				double dval = Double.parseDouble(val);
				Converter cvt = beforeUnit.getConverterTo(afterUnit);
				double cvtVal = cvt.convert(dval);
				return Global.format(cvtVal, 6);
			};
		}
	}
	
	/**
	 * Works on a copy, so src is untouched. Transforms run in argument order and each changes only
	 * the first column whose header equals headerBefore, skipping when none does; because headers
	 * are renamed as it goes, a later transform sees the new name.
	 */
	public static DataTable convertColUnits(DataTable src, ColTransform ... xforms) {
		DataTable output = new DataTable(src);
		for(ColTransform xform : xforms) {
			int col = Arrays.asList(output.headers).indexOf(xform.headerBefore);
			if(0 <= col) {
				output.headers[col] = xform.headerAfter;
				for(int row = 0; row < output.data.length; row++) {
					output.data[row][col] = xform.func.apply(output.data[row][col]);
				}
			}
		}
		return output;
	}
}
