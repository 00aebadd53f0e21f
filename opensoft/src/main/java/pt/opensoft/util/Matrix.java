/*
 * A fixed-size grid of objects where get and put take the row first and the column second, and a
 * null cell counts as empty. isEmpty scans row by row and stops at the first filled cell. toString
 * prints each row in brackets with cells separated by commas, for example [[a,null][b,c]].
 */
package pt.opensoft.util;

public class Matrix {

	private Object[][] matrix;
	private int rows;
	private int columns;

	public Matrix(int rows, int columns) {
		matrix = new Object[rows][columns];
		this.rows = rows;
		this.columns = columns;
	}

	public Object get(int x, int y) {
		return matrix[x][y];
	}

	public boolean isEmpty(int x, int y) {
		return get(x, y) == null;
	}

	public boolean isEmpty() {
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				if (!isEmpty(y, x))
					return false;
			}
		}
		return true;
	}

	public Object put(int x, int y, Object obj) {
		Object old = matrix[x][y];
		matrix[x][y] = obj;
		return old;
	}

	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer(rows * columns * 10);
		buffer.append("[");
		for (int y = 0; y < rows; y++) {
			buffer.append("[");
			for (int x = 0; x < columns; x++) {
				if (x > 0) {
					buffer.append(",");
				}

				buffer.append(matrix[y][x]);
			}
			buffer.append("]");
		}
		buffer.append("]");

		return buffer.toString();
	}
}
