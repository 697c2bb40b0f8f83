/*
 * Swing panel that draws sorted time points as round buttons along one horizontal or vertical
 * line, split into year sections. setTimePoints sorts a copy of the points; getDateMap groups them
 * by calendar year, getYears lists the years to draw, and getPreferredSize and the two paint
 * methods lay out each section from those lists. All three are cached until reset clears them.
 * Painting stores each button's ellipse in its point, and the mouse handlers hit-test those shapes
 * to show a hand cursor or a date tooltip, or to select a point and notify action listeners. When
 * the panel sits in a JViewport, focusOnSelection scrolls to the selection once it has been
 * painted.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.timeline;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class TimelineWidget extends JPanel {

	/**
	 * Line width in pixels; buttonStep derives from it as (int)(4 * 5.5) = 22, the pixel slot each
	 * button gets along the line.
	 */
	private final int strokeWidth = 4;
	
	private final int buttonDiameter = 16;
	private final int buttonStep = (int)(strokeWidth * 5.5);
	private final Stroke stroke = new BasicStroke(strokeWidth);
	private final Color buttonColor = Color.black;
	
	private String actionCommand;

	private List<TimePoint> dates;

	/**
	 * Lazy caches rebuilt from dates: points by year, and the years to draw, including filled-in
	 * years and 0 placeholders for longer gaps; reset sets both to null.
	 */
	private Map<Integer,List<TimePoint>> dateMap;
	private List<Integer> years;

	/**
	 * Cached preferred size, null until computed and again after each reset.
	 */
	private Dimension size;
	/**
	 * Volatile because focusOnSelection's background thread polls it to see whether the selection
	 * changed while it waited.
	 */
	private volatile TimePoint selection;
	
	private List<ActionListener> actionListeners;
	private boolean enableTooltip;
	private boolean verticalOrientation;
	
	public TimelineWidget() {
		// One adapter serves both click and motion events. Both do nothing until setTimePoints has
		// supplied points, and both use the shapes from the last paint, so points not yet painted
		// cannot be hit.
		MouseAdapter mouseAdapter = new MouseAdapter() {
			public void mouseMoved( MouseEvent e ) {
				super.mouseMoved(e);
				if( dates == null )return;
				// Cursor and tooltip are reset on every move, so they stay only while the pointer
				// is over the first button whose shape contains it.
				setCursor(Cursor.getDefaultCursor());
				setToolTipText(null);
				for (Iterator itr = dates.iterator(); itr.hasNext();) {
					TimePoint t = (TimePoint) itr.next();
					if( t.getShape() != null && t.getShape().contains(e.getPoint()) ) {
						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						if( enableTooltip ) {
							setToolTipText(t.getDate() + "");
						}
						break;
					}
				}
			}

			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				if( dates == null )return;
				// Only the left button selects; the first point whose shape contains the click is
				// chosen.
				if( e.getButton() == MouseEvent.BUTTON1 ) {
					for (Iterator itr = dates.iterator(); itr.hasNext();) {
						TimePoint t = (TimePoint) itr.next();
						if( t.getShape() != null && t.getShape().contains(e.getPoint()) ) {
							fireActionEvent(t);
							break;
						}
					}
				}
			}
		};
		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseAdapter);
		setForeground(Color.gray);
		// The bold 16 point font sets the width of the year labels and, in horizontal mode, the
		// panel height.
		setFont(getFont().deriveFont(Font.BOLD, 16));
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				// Compares for equality, so it reacts only when showing-changed is the sole flag
				// in the event; this lets a selection made before the panel was visible scroll
				// into view once it is shown.
				if( e.getChangeFlags() == HierarchyEvent.SHOWING_CHANGED ) {
					focusOnSelection();
				}
			}
		});
	}
	
	/**
	 * Scrolls the enclosing viewport to the selection. A shape appears only after paintButton
	 * runs, so a new thread polls every 200 ms until the selection has a shape or another
	 * selection has replaced it. It then hands the scroll to the event thread, which checks both
	 * conditions again before moving.
	 */
	private void focusOnSelection() {
		if( selection != null && getParent() instanceof JViewport ) {
			final TimePoint sel = selection;
			Thread t = new Thread( new Runnable() {
				public void run() {
					
					final JViewport view = (JViewport)getParent();
					while( sel == selection && sel.getShape() == null ) {
						try {
							Thread.sleep(200);
						}catch (InterruptedException e) {}
					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if( sel != selection || sel.getShape() == null )return;
							Point p = sel.getShape().getBounds().getLocation();
							// Centers the button along the timeline axis. For example, a
							// horizontal button at x 600 in a 500 px view gives view x 350;
							// results below 0 are clamped to 0.
							if( verticalOrientation ) {
								p = new Point(p.x, p.y - view.getSize().height/2);
							}else {
								p = new Point(p.x - view.getSize().width/2, p.y);
							}
							if( p.x < 0 ) {
								p.x = 0;
							}
							if( p.y < 0 ) {
								p.y = 0;
							}
							view.setViewPosition(p);
						}
					});
				}
			}); 
			t.start();
		}
	}

	public TimelineWidget( Collection<TimePoint> dates ) {
		this();
		setTimePoints(dates);
	}
	
	public TimePoint getSelection() {
		return selection;
	}
	
	/**
	 * Moves the selected flag from the old point to the new one; null clears it. Scrolling happens
	 * here only when the panel is already showing; otherwise the hierarchy listener does it.
	 */
	public void setSelection(TimePoint s) {
		if( selection != null)selection.setSelected(false);
		selection = s;
		if( selection != null )selection.setSelected(true);
		if( isShowing() )focusOnSelection();
	}
	
	/**
	 * Returns the widget's own sorted list, not the collection given to setTimePoints.
	 */
	public List<TimePoint> getTimePoints() {
		return dates;
	}
	
	public void setTimePoints( Collection<TimePoint> dates ) {
		// Copies before sorting so the caller's collection keeps its order; sorting uses the
		// points' compareTo, that is, by date. Every later step reads this list in this order.
		this.dates = new ArrayList<TimePoint>(dates);
		Collections.sort(this.dates);
		reset();
	}

	/**
	 * Drops the cached groupings and size so they are rebuilt from the current points and
	 * orientation; revalidate makes the enclosing layout ask for the new preferred size.
	 */
	private void reset(){
		dateMap = null;
		years = null;
		size = null;
		repaint();
		revalidate();
	}
	
	public boolean isEnableToolTip() {
		return enableTooltip;
	}
	
	public void setEnableToolTip( boolean enableTooltip ) {
		this.enableTooltip = enableTooltip;
	}
	
	public void addActionListener( ActionListener l ) {
		if( actionListeners == null )actionListeners = new ArrayList<ActionListener>();;
		actionListeners.add(l);
	}
	
	public void removeActionListener( ActionListener l ) {
		if( actionListeners != null )actionListeners.remove(l);
	}
	
	public String getActionCommand() {
		return actionCommand;
	}
	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}
	/**
	 * Sets the selection before notifying, so listeners can read it with getSelection; each
	 * listener gets a new event carrying this widget and the current action command.
	 */
	private void fireActionEvent( TimePoint t ) {
		setSelection(t);
		if( actionListeners != null ) {
			for (Iterator<ActionListener> itr = actionListeners.iterator(); itr.hasNext();) {
				ActionListener l = itr.next();
				l.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,getActionCommand()));
			}
		}
		repaint();
	}
	
	public boolean isVerticalOrientation() {
		return verticalOrientation;
	}
	public void setVerticalOrientation(boolean v) {
		this.verticalOrientation = v;
		reset();
	}

	public boolean isHorizontalOrientation() {
		return !verticalOrientation;
	}
	public void setHorizontalOrientation(boolean b) {
		this.verticalOrientation = !b;
		reset();
	}
	
	/**
	 * Each year section takes (points + 2) * 22 pixels along the axis, matching buttonStep; years
	 * without points count as 0. For example, years with 3 and 0 points give a vertical height of
	 * 110 + 44 = 154. Horizontal width also adds buttonDiameter/4 = 4 per year, giving 114 + 48 =
	 * 162. Across the axis, the vertical width is twice the width of "0000" and the horizontal
	 * height is 2.5 font line heights.
	 */
	public Dimension getPreferredSize() {
		if( size == null ) {
			if( verticalOrientation ) {
				int w = 0, h = getFontMetrics(getFont()).stringWidth("0000") * 2;  
				for (Iterator itr = getYears().iterator(); itr.hasNext();) {
					int year = (Integer) itr.next();
					w += ((getDateMap().containsKey(year) ? getDateMap().get(year).size() : 0) + 2) * 22;
				}
				size = new Dimension(h,w);
			}else {
				int w = 0, h = (int)(getFontMetrics(getFont()).getHeight() * 2.5);  
				for (Iterator itr = getYears().iterator(); itr.hasNext();) {
					int year = (Integer) itr.next();
					w += ((getDateMap().containsKey(year) ? getDateMap().get(year).size() : 0) + 2) * 22 + buttonDiameter/4;
				}
				size = new Dimension(w,h);
			}
		}
		return size;
	}

	/**
	 * Groups points by calendar year in the default time zone. The TreeMap keeps years ascending
	 * and, since dates is sorted, each year's list stays in date order.
	 */
	private Map<Integer, List<TimePoint>> getDateMap() {
		if( dateMap == null ) {
			dateMap = new TreeMap<Integer, List<TimePoint>>();
			for (Iterator itr = dates.iterator(); itr.hasNext();) {
				TimePoint tp = (TimePoint) itr.next();
				Calendar c = Calendar.getInstance();
				c.setTime(tp.getDate());
				int y = c.get(Calendar.YEAR);
				List<TimePoint> list = dateMap.get(y);
				if( list == null ) {
					list = new ArrayList();
					dateMap.put(y,list);
				}
				list.add(tp);
			}
		}
		return dateMap;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(stroke);	
		g2.setColor(getForeground());
		if( verticalOrientation ) {
			paintVerticalTimeline(g2);
		}else {
			paintHorizontalTimeline(g2);
		}
	}

	/**
	 * Draws a 16 px circle centered vertically on y: a fill in the point's color, a black outline
	 * and, for a selected point, a black half-size dot in the middle. The ellipse stored in the
	 * point is what the mouse handlers and focusOnSelection use.
	 */
	private void paintButton( Graphics g, TimePoint dt, int x, int y) {
		g.setColor(dt.getColor());
		g.fillOval(x,y - buttonDiameter/2,buttonDiameter,buttonDiameter);
		g.setColor(buttonColor);
		g.drawOval(x,y - buttonDiameter/2,buttonDiameter,buttonDiameter);
		if( dt.isSelected() ) {
			g.fillOval((int)Math.round(x+buttonDiameter*.25),(int)Math.round(y-buttonDiameter*.25),buttonDiameter/2,buttonDiameter/2);
		}
		g.setColor(getForeground());
		dt.setShape(new Ellipse2D.Double(x,y - buttonDiameter/2,buttonDiameter,buttonDiameter));
	}
	
	/**
	 * The line sits at three quarters of the height. Each year gets a notch and its label, while a
	 * 0 placeholder gets a break mark instead; sections advance by span along x.
	 */
	private void paintHorizontalTimeline(Graphics2D g) {
		Dimension d = getPreferredSize();
		int wo = buttonDiameter/4;		//corner offset
		int to = buttonDiameter/2 - 2;	//text offset
		int ho = buttonDiameter/2 + 2;	//height offset
		int ln = 3*d.height/4;
		int tw = g.getFontMetrics().stringWidth("0000");
		g.drawLine(wo,ln,d.width - wo,ln);			//timeline
		int offset = wo;
		for (Iterator i = getYears().iterator(); i.hasNext();) {
			int year = (Integer) i.next();
			Collection<TimePoint> dts = getDateMap().get(year);
			int num = 2;
			if( dts != null ) {
				num = dts.size() + num;
			}else {
				dts = Collections.EMPTY_LIST;
			}					
			// A year is at least wide enough for its label. Buttons step by span/num, e.g.
			// num 5, span 110 gives 22 px.
			int span = Math.max(num*buttonStep,tw + to*2);
			g.drawLine(offset,ho,offset,ln + ho);	//year notch
			// Year 0 is the gap placeholder from getYears. The line is painted over in the
			// background color with a slightly thicker stroke, and two half arcs of diameter
			// span/6 draw an S-shaped break in the middle.
			if( year > 0 ) {
				g.drawString(year + "",offset + to,g.getFontMetrics().getHeight());	//year
			}else {
				g.setColor(getBackground());
				g.setStroke(new BasicStroke(strokeWidth + 2));
				g.drawLine(offset + wo + 1,ln,offset + span - wo,ln);	//cover timeline
				g.setColor(getForeground());
				g.setStroke(stroke);
				int dm = span / 6;
				g.drawArc(offset + span / 2 - dm,ln - dm /2,dm,dm,0,180);
				g.drawArc(offset + span / 2,ln - dm / 2,dm,dm,180,180);
			}
			// Buttons sit at one step, two steps and so on from the section start, so num = count
			// + 2 leaves one free step before the first button and two after the last.
			int offs = offset + span/num;
			for (Iterator itr = dts.iterator(); itr.hasNext();) {
				TimePoint dt = (TimePoint) itr.next();
				paintButton(g,dt,offs,ln);
				offs += span/num;
			}
			offset += span;
		}
		g.drawLine(d.width - wo,ho,d.width - wo,ln + ho);	//end notch	
	}

	/**
	 * Same layout turned sideways: the line runs top to bottom at a quarter of the width and
	 * labels sit to its right. Here span has no label minimum, so it always equals num *
	 * buttonStep.
	 */
	private void paintVerticalTimeline(Graphics2D g) {
		Dimension d = getPreferredSize();
		int wo = buttonDiameter/4;		//corner offset
		int to = buttonDiameter * 7 / 8;	//text offset
		int ho = buttonDiameter/2 + 2;	//height offset
		int ln = d.width/4;
		int tw = g.getFontMetrics().stringWidth("0000");
		g.drawLine(ln,wo,ln,d.height - wo);			//timeline
		int offset = wo;
		for (Iterator i = getYears().iterator(); i.hasNext();) {
			int year = (Integer) i.next();
			Collection<TimePoint> dts = getDateMap().get(year);
			int num = 2;
			if( dts != null ) {
				num = dts.size() + num;
			}else {
				dts = Collections.EMPTY_LIST;
			}					
			int span = (num)*buttonStep;
			g.drawLine(wo,offset,d.width - wo,offset);	//year notch
			if( year > 0 ) {
				g.drawString(year + "",ln + to,offset + g.getFontMetrics().getHeight());	//year
			}else {
				g.setColor(getBackground());
				g.setStroke(new BasicStroke(strokeWidth + 2));
				g.drawLine(ln,offset + wo + 1,ln,offset + span - wo);	//cover timeline
				g.setColor(getForeground());
				g.setStroke(stroke);
				int dm = span / 6;
				g.drawArc(ln - dm / 2,offset + span / 2,dm,dm,0,180);
				g.drawArc(ln + dm / 2,offset + span / 2,dm,dm,180,180);
			}
			int offs = offset + span/num;
			for (Iterator itr = dts.iterator(); itr.hasNext();) {
				TimePoint dt = (TimePoint) itr.next();
				// x = ln - 8 centers the circle on the line. y adds buttonStep - buttonDiameter =
				// 6 and paintButton then subtracts 8, so each circle's top is 2 px above offs.
				paintButton(g,dt,ln - buttonDiameter/2,offs + buttonStep - buttonDiameter);
				offs += span/num;
			}
			offset += span;
		}
		g.drawLine(wo,d.height - wo,d.width - wo,d.height - wo);	//end notch		
	}

	/**
	 * Lists the years to draw in ascending order. A gap of one missing year is filled with that
	 * year, and a gap of two or more missing years becomes a single 0 placeholder. For example,
	 * 2001, 2003, 2010 gives 2001, 2002, 2003, 0, 2010. Filled years and 0 have no points, so each
	 * gets two empty steps.
	 */
	private List<Integer> getYears() {
		if( years == null ) {
			years = new ArrayList<Integer>();
			int lastYear = 0;
			for (Iterator itr = getDateMap().keySet().iterator(); itr.hasNext();) {
				int year = (Integer) itr.next();
				// lastYear 0 marks the first key, which is added without gap checks.
				if( lastYear != 0 && year - lastYear != 1 ) {
					if( year - lastYear < 3 ) {
						for( int i = lastYear + 1; i < year; i++ ) {
							years.add(i);
						}
					}else
						if( year - lastYear >= 3 ) {
							years.add(0);	//place holder
						}
				}
				years.add(year);
				lastYear = year;
			}
			
		}
		return years;
	}
	
	/**
	 * Demo: 20 random dates up to about 10000 days back, in alternating yellow and cyan. Clicking
	 * a button shows its date in the label below the scroll pane.
	 */
	public static void main( String[] args ){
		List<Long> times = new ArrayList<Long>();
		List<TimePoint> dates = new ArrayList<TimePoint>();  
		long d = 1000 * 60 * 60 * 24;
		long c = System.currentTimeMillis();
		for( int i = 0; i < 20; i++ ) {
			times.add(c - (d * ((int)(Math.random() * 10000))));
		}
		boolean ac = false;
		for (Iterator itr = times.iterator(); itr.hasNext();) {
			long t = ((Long) itr.next()).longValue();
			final Date dt = new Date(t);
			AbstractTimePoint a = new AbstractTimePoint() {
				public Date getDate() {
					return dt;
				}
			};
			a.setColor(ac ? Color.yellow : Color.cyan);
			dates.add(a);
			ac = !ac;
		}
		final TimelineWidget tw = new TimelineWidget(dates);
		tw.setVerticalOrientation(false);
		JScrollPane js = new JScrollPane(tw);
		js.setPreferredSize(new Dimension(500,500));
		final JLabel lbl = new JLabel();
		lbl.setHorizontalTextPosition(SwingConstants.CENTER);
		lbl.setPreferredSize(new Dimension(300,100));
		lbl.setFont(lbl.getFont().deriveFont(24f));
		tw.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				lbl.setText(tw.getSelection().getDate() + ""); 
			}
		});
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(js,BorderLayout.CENTER);
		p.add(lbl,BorderLayout.SOUTH);
		for (Iterator itr = dates.iterator(); itr.hasNext();) {
			TimePoint dt = (TimePoint) itr.next();
			System.out.println(dt.getDate());
		}
		System.out.println(tw.getPreferredSize());
		// Selects the first point of the unsorted demo list before the frame is shown; the
		// hierarchy listener scrolls to it once the frame is visible.
		tw.setSelection(dates.get(0));
		JFrame f = new JFrame("Timeline Widget");
		f.getContentPane().add(p);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		f.setVisible(true);
	}
}
