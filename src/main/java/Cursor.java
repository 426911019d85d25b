/**
 * A selection cursor over a grid of rows x cols cells, filled in order by add().
 * update() moves it with the direction keys: mode 0 on the whole grid, mode 1 along one row
 * (left/right, wrapping), mode 2 down one column (up/down).
 */
public final class Cursor {

	private int rows;
	private int cols;
	private int[] cells = new int[0];
	private int count;
	private int row;
	private int col;

	/** Size the grid and empty it; the selection is kept when it still fits. */
	public void init(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		cells = new int[rows * cols];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = -1;
		}
		count = 0;
		if (row >= rows) row = rows > 0 ? rows - 1 : 0;
		if (col >= cols) col = cols > 0 ? cols - 1 : 0;
	}

	/** Put the selection on the first cell. */
	public void reset() {
		row = 0;
		col = 0;
	}

	/** Fill the next empty cell. */
	public void add(int value) {
		if (count < cells.length) {
			cells[count++] = value;
		}
	}

	/** The value at a cell, -1 when empty or outside the grid. */
	public int get(int row, int col) {
		if (row < 0 || col < 0 || row >= rows || col >= cols) return -1;
		return cells[row * cols + col];
	}

	public int getSelectedValue() {
		return get(row, col);
	}

	public int getIndex() {
		return row * cols + col;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return col;
	}

	/**
	 * Apply this frame's keys. Returns -1 on confirm, -2 on back, -3 when the selection moved,
	 * else 0.
	 */
	public int update(int mode) {
		int oldRow = row;
		int oldCol = col;
		if (mode != 1) {
			if (Input.isPressed(1) && row > 0) row--;
			if (Input.isPressed(2) && row < rows - 1) row++;
		}
		if (mode == 0) {
			if (Input.isPressed(4) && col > 0) col--;
			if (Input.isPressed(8) && col < cols - 1) col++;
		} else if (mode == 1 && cols > 0) {
			if (Input.isPressed(4)) col = (col + cols - 1) % cols;
			if (Input.isPressed(8)) col = (col + 1) % cols;
		}
		int result = 0;
		if (Input.isPressed(20608)) {
			result = -1;
		} else if (Input.isPressed(40960)) {
			result = -2;
		} else if (row != oldRow || col != oldCol) {
			result = -3;
		}
		if (result != 0) Input.clear();
		return result;
	}
}
