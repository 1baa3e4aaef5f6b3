/*
 * Builds six text segments inside one ChangingTextView and switches between them by changing each
 * segment's priority. Each show method raises its cell's priority and calls advance, or calls only
 * redrawSegment when the cell already holds that priority. Each hide method puts the initial
 * priority back and calls updateSegment. One Readout object feeds the readout, primary and
 * secondary cells, so writing its text changes what all three return.
 */
package org.callemex.ovo.view.display.cell;

import android.content.Context;
import android.view.View;

import org.callemex.common.helpers.AlarmSignatureHelper;
import org.callemex.ovo.view.text.ChangingTextView;
import org.callemex.ovo.view.text.Segment;

/** Time display panel, showing its cells through a ChangingTextView.
 */
public final class DisplayPanel {
	/**
	 * The array order fixes each segment's index in the view; readoutCell alone starts at 0, and
	 * the hide methods restore exactly these starting priorities.
	 */
	public static final DisplayPanel create(final Context context) {
		final Segment[] cells=new Segment[6];
		// One instance is shared by three cells, so a single write to its text reaches all of
		// them.
		final Readout readout=new Readout();
		// segments, with their initial priorities
		final Segment readoutCell=new ReadoutCell(readout);
		cells[0]=readoutCell;
		readoutCell.priority=0;
		final Segment primaryCell=new PrimaryCell(readout);
		cells[1]=primaryCell;
		primaryCell.priority=-1;
		final Segment secondaryCell=new SecondaryCell(readout);
		cells[2]=secondaryCell;
		secondaryCell.priority=-4;
		final ColoredTextCell digitsCell=new ColoredTextCell();
		cells[3]=digitsCell;
		digitsCell.priority=-4;
		final EditableCell editableCell=new EditableCell();
		cells[4]=editableCell;
		editableCell.priority=-2;
		final Segment resultCell=new PlaceholderCell();
		cells[5]=resultCell;
		resultCell.priority=-3;
		return
			// construct
			new DisplayPanel(
					// view
					new ChangingTextView(context, cells),
					// segments
					readoutCell, primaryCell, secondaryCell, digitsCell, readout, editableCell, resultCell);
	}



	// children
	private final ChangingTextView view;
	private final Segment readoutCell,primaryCell,secondaryCell;
	private final ColoredTextCell digitsCell;
	private final Readout readout;
	private final EditableCell editableCell;
	private final Segment resultCell;

	private DisplayPanel(final ChangingTextView view,
			final Segment readoutCell, final Segment primaryCell, final Segment secondaryCell,
			final ColoredTextCell digitsCell, final Readout readout, final EditableCell editableCell,
			final Segment resultCell) {
		// children
		this.view=view;
		this.readoutCell=readoutCell;
		this.primaryCell=primaryCell;
		this.secondaryCell=secondaryCell;
		this.digitsCell=digitsCell;
		this.readout=readout;
		this.editableCell=editableCell;
		this.resultCell=resultCell;
	}



	public final View getView() { return this.view; }



	/**
	 * The first call raises the priority to 1 and advances; later calls with priority still 1 only
	 * redraw the new text.
	 */
	public final void showEditable(final int v) {
		this.editableCell.setText(AlarmSignatureHelper.formatTime(v).toString());
		if(1!=this.editableCell.priority) {
			this.editableCell.priority=1;
			this.view.advance();
		}
		else this.view.redrawSegment(this.editableCell);
	}
	public final void hideEditable() {
		this.editableCell.priority=-2;
		this.view.updateSegment(this.editableCell);
	}



	/**
	 * Carries no text of its own, so a repeat call while priority is already 2 does nothing.
	 */
	public final void showResult() {
		if(2!=this.resultCell.priority) {
			this.resultCell.priority=2;
			this.view.advance();
		}
	}
	public final void hideResult() {
		this.resultCell.priority=-3;
		this.view.updateSegment(this.resultCell);
	}



	/**
	 * entryMode 5 shows the finished value in the secondary cell; 1 to 4 show partial entry with one
	 * digit replaced.
	 */
	public final void showDigits(final int v, final byte entryMode, final byte pendingDigit) {
		// Writing readout.text here also changes what readoutCell and primaryCell return, since
		// they share the same Readout.
		if(5==entryMode) {
			// show the value in the secondary cell
			this.readout.text=AlarmSignatureHelper.formatTime(v).toString();
			if(3==this.secondaryCell.priority) this.view.redrawSegment(this.secondaryCell);
			else {
				this.secondaryCell.priority=3;
				this.view.advance();
			}
		}
		else {
			// render digits
			StringBuilder t=AlarmSignatureHelper.formatTime(v);
			final int h;
			// calculate position of the digit
			switch(t.length()) {
			case 4:
				switch(entryMode) {
				case 1: h=0; break;
				case 2: case 3: h=2; break;
				// entryMode 4 and any other value outside 1 to 3 fall here.
				default: h=3;
				}
				break;
			// Any length other than 4 uses the 5-character positions; ColoredTextCell then keeps
			// its old colours unless the length is 5.
			default:
				switch(entryMode) {
				case 1: h=1; break;
				case 2: case 3: h=3; break;
				default: h=4;
				}
			}
			// insert digit; -128 marks a digit not yet known
			t.replace(h, h+1, -128==pendingDigit ? "…" : Byte.toString(pendingDigit));
			// update view
			this.digitsCell.setText(t.toString(), entryMode, -128!=pendingDigit);
			if(3==this.digitsCell.priority) this.view.redrawSegment(this.digitsCell);
			else {
				this.digitsCell.priority=3;
				this.view.advance();
			}
		}
	}
	/**
	 * Resets both digit views to their starting priority of -4 but leaves readout.text as it was.
	 */
	public final void clearDigits() {
		// clear digits
		this.digitsCell.priority=-4;
		this.secondaryCell.priority=-4;
		// update view
		this.view.updateSegment(this.secondaryCell);
		this.view.updateSegment(this.digitsCell);
	}



	/**
	 * bright picks readoutCell, otherwise primaryCell; the chosen one gets priority 0 and the
	 * other -1, and nothing is swapped if it already holds 0.
	 */
	public final void showValue(final boolean bright, final int v) {
		this.readout.text=AlarmSignatureHelper.formatTime(v).toString();
		Segment cell=bright ? this.readoutCell : this.primaryCell;
		if(0==cell.priority) this.view.redrawSegment(cell);
		else {
			this.readoutCell.priority=bright ? 0 : -1;
			this.primaryCell.priority=bright ? -1 : 0;
			this.view.advance();
		}
	}
}
