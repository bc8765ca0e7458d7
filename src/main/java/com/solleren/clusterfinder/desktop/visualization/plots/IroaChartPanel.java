/*
 * Displays XY line plots of intensity against retention or m/z in a JFreeChart panel, with
 * string-command zooming, export and legend toggling, plus a shift-drag selection of a domain
 * interval. The constructor builds the chart and plot. Each dataset added later gets its own
 * renderer at the next plot index. A selection runs in order: a Shift+left press records
 * markerStart and a clamped screen start point, each drag paints a temporary rectangle, and the
 * release records markerEnd and turns the interval into a plot marker. The range getters read
 * markerStart and markerEnd, or fall back to the visible axis range.
 */
package com.solleren.clusterfinder.desktop.visualization.plots;

import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.desktop.visualization.renderers.ContinuousRenderer;
import com.solleren.clusterfinder.desktop.visualization.renderers.IroaTICPlotRenderer;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.gui.GUIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.text.NumberFormat;

import javax.swing.KeyStroke;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleInsets;

public class IroaChartPanel extends ChartPanel implements ActionListener, ChartMouseListener{
	
	protected PlotType plotType = null;
	
	
	
	protected ValueMarker retentionMarker;

	/**
	 * Shared by every panel and not final, so a change here alters the zoom step of all instances.
	 * Zooming in divides the axis length by it, and zooming out multiplies the length by it.
	 */
	public static double ZOOM_FACTOR=1.2;
	
	private int highlightMask = 64;

    public static final Color[] PLOT_COLORS = {Color.black, Color.red, Color.green,
            Color.blue, Color.orange, Color.cyan, Color.magenta, Color.pink};
	public static Color LABEL_COLOR = Color.darkGray;
	protected static Color GRID_COLOR = Color.lightGray;
	protected static Color CROSS_HAIR_COLOR = Color.gray;
	protected static Color HIGHLIGHT_OUTLINE_COLOR = new Color(255, 255, 0);
	protected static Color HIGHLIGHT_BODY_COLOR = new Color(255, 255, 0, 20);
	protected static Stroke CROSS_HAIR_STROKE = new BasicStroke(1.0f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f,
			new float[] { 5.0f, 3.0f }, 0.0f);

	/**
	 * The shape of the data points. An Ellipse2D oval by default.
	 */
	public static Shape DATA_POINT_SHAPE = new Ellipse2D.Double(-2.0, -2.0,
			5.0, 5.0);

	protected static Font TITLE_FONT = new Font("SansSerif", Font.BOLD, 12);

	protected static Font SUBTITLE_FONT = new Font("SansSerif", Font.PLAIN, 11);

	protected static Font LEGEND_FONT = new Font("SansSerif", Font.PLAIN, 11);

	/**
	 * These axis number formats are fetched once from the core configuration when the class is
	 * first loaded, and all panels share them.
	 */
	protected static final NumberFormat rtFormat = ClusterFinderCore
			.getConfiguration().getRTFormat();
	protected static final NumberFormat mzFormat = ClusterFinderCore
			.getConfiguration().getMZFormat();
	protected static final NumberFormat intensityFormat = ClusterFinderCore
			.getConfiguration().getIntensityFormat();
	protected static RectangleInsets AXIS_OFFSET = new RectangleInsets(5, 5, 5,
			5);
	protected static double AXIS_MARGINS = 0.001;
	protected static double TITLE_TOP_MARGIN = 1.0;

	protected XYPlot plot;
	protected JFreeChart chart;
	protected ActionListener visualizer;
	protected TextTitle chartTitle;
	protected TextTitle chartSubTitle;
	protected boolean itemLabelsVisible = false; // do not draw by default
	protected Boolean dataPointsVisible;
	protected int numberOfDataSets = 0;
	protected LegendTitle legend;
	protected boolean isLegendVisible;
	protected IroaPlotToolbar toolbar;
	protected Marker marker;
	

	/**
	 * NaN means that end of the selection has not been recorded. The mouse handlers and setters
	 * write these values and the range getters read them.
	 */
	protected Double markerStart = Double.NaN;
	protected Double markerEnd = Double.NaN;
	/**
	 * Screen-space rectangle painted during a drag; null whenever no shift-drag is in progress.
	 */
	private transient Rectangle2D markerRectangle = null;
	/**
	 * Press point clamped into the data area. It is null when the press fell outside any data
	 * area, or after release, and then a drag falls back to ChartPanel's default handling.
	 */
	private Point2D markerStartPoint = null;
	private Paint markerColor;
	
	public IroaChartPanel(PlotType type)
	{
		// Starts with no chart and a buffered panel; the chart is created below and installed with
		// setChart.
		super(null,true);
		setBackground(Color.white);
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		// Empty title and domain label, range axis labelled Intensity, no dataset, with legend and
		// tooltips on and URLs off.
		chart = ChartFactory.createXYLineChart("", "", "Intensity", null,
				PlotOrientation.VERTICAL, true, true, false);
		chart.setBackgroundPaint(Color.white);
		setChart(chart);
		
		chartTitle = chart.getTitle();
		chartTitle.setMargin(5, 0, 0, 0);
		chartTitle.setFont(TITLE_FONT);
		
		chartSubTitle = new TextTitle();
		chartSubTitle.setFont(SUBTITLE_FONT);
		chartSubTitle.setMargin(5, 0, 0, 0);
		chart.addSubtitle(chartSubTitle);

		legend = chart.getLegend();
		legend.setItemFont(LEGEND_FONT);
		legend.setFrame(BlockBorder.NONE);
		isLegendVisible=true;
		
		// ChartPanel scales the chart image instead of laying it out afresh when the panel goes
		// past its maximum draw size or below its minimum. Raising both maxima and zeroing the
		// minimum height keeps the chart laid out at the panel's real size in those directions.
		setMaximumDrawWidth(Integer.MAX_VALUE);
		setMaximumDrawHeight(Integer.MAX_VALUE);
		setMinimumDrawHeight(0);

		plot = chart.getXYPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setAxisOffset(AXIS_OFFSET);
		// FORWARD draws dataset 0 first, so datasets added later appear on top of earlier ones.
		plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		plot.setDomainGridlinePaint(GRID_COLOR);
		plot.setRangeGridlinePaint(GRID_COLOR);
		plot.setDomainCrosshairVisible(false);
		plot.setRangeCrosshairVisible(false);
		plot.setDomainPannable(true);
		// The cast relies on the line chart factory having created a NumberAxis for the domain.
		NumberAxis xAxis = ((NumberAxis) plot.getDomainAxis());
		
		// Only CHROMATOGRAM and SPECTRUM get a domain label and number format; any other plot type
		// keeps the empty label and the default format.
		if (type.equals(PlotType.CHROMATOGRAM)){
			plot.getDomainAxis().setLabel("Retention");
			xAxis.setNumberFormatOverride(rtFormat);
		}
		
		if (type.equals(PlotType.SPECTRUM)){
			plot.getDomainAxis().setLabel("M/Z");
			xAxis.setNumberFormatOverride(mzFormat);
		}
		
		xAxis.setUpperMargin(AXIS_MARGINS);
		xAxis.setLowerMargin(AXIS_MARGINS);
		xAxis.setTickLabelInsets(new RectangleInsets(0, 0, 20, 20));

		// set intensity format
		((NumberAxis) plot.getRangeAxis())
				.setNumberFormatOverride(intensityFormat);

		setFocusable(true);

		// Arrow keys and plus/minus are bound through GUIUtils with this panel as the listener,
		// each carrying its own command string.
		GUIUtils.registerKeyHandler(this, KeyStroke.getKeyStroke("LEFT"), this,
				"PREVIOUS_SCAN");
		GUIUtils.registerKeyHandler(this, KeyStroke.getKeyStroke("RIGHT"),
				this, "NEXT_SCAN");

		GUIUtils.registerKeyHandler(this, KeyStroke.getKeyStroke('+'), this,
				"ZOOM_IN");
		GUIUtils.registerKeyHandler(this, KeyStroke.getKeyStroke('-'), this,
				"ZOOM_OUT");
		
		markerColor = new Color(150,150,150);
		
		// Double-clicking anywhere on the chart restores automatic bounds on both axes, undoing
		// any zoom.
		this.addChartMouseListener(new ChartMouseListener() {
			public void chartMouseMoved(ChartMouseEvent event) {
	        // ignored
			}
			public void chartMouseClicked(ChartMouseEvent event) {
				if (event.getTrigger().getClickCount() ==2){   // the user double-clicked the chart
		            restoreAutoBounds();
		        }
			}
		});
	}
	
	public XYPlot getXYPlot()
	{
		return plot;
	}

	public void setTitle(String title, String subTitle) {
		chartTitle.setText(title);
		chartSubTitle.setText(subTitle);
	}
	
	/**
	 * Handles mouse clicks on the plot area and requests the focus.
	 * 
	 * @param event
	 *            mouse event.
	 */
	public void mouseClicked(MouseEvent event) {
		super.mouseClicked(event);
		// Taking focus on click lets the panel receive keyboard input for the bindings set in the
		// constructor.
		requestFocus();
	}

	/**
	 * Empties every dataset slot but leaves the renderers in place. Resetting the counter makes
	 * the next addDataSet write to index 0 again, replacing the renderer there.
	 */
	public synchronized void removeAllDataSets() {
		for (int i = 0; i < plot.getDatasetCount(); i++) {
			plot.setDataset(i, null);
		}
		this.numberOfDataSets = 0;
	}

	/**
	 * Places the dataset at the next index with a new ContinuousRenderer in the given colour; for
	 * example, after two calls the third goes to index 2. It is synchronized with
	 * removeAllDataSets so the slot index and counter stay in step.
	 */
	public synchronized void addDataSet(final XYDataset dataSet, Color color,
			boolean transparency) {
		final XYItemRenderer newRenderer = new ContinuousRenderer(color,
				transparency);
		plot.setDataset(numberOfDataSets, dataSet);
		plot.setRenderer(numberOfDataSets, newRenderer);
		numberOfDataSets++;
	}

	public void setXaxisTitle(String title) {
		plot.getDomainAxis().setLabel(title);
	}



	/**
	 * Each command test is independent, and nearly all require the panel to be on screen, so a
	 * hidden panel ignores them. Several commands accept two names.
	 */
	public void actionPerformed(ActionEvent ev) {
		String command = ev.getActionCommand();
		if (command.equals("SHOW_ANNOTATIONS") && isShowing()) {
			switchItemLabelsVisible();
		}

		if (command.equals("SHOW_DATA_POINTS") && isShowing()) {
			switchDataPointsVisible();
		}

		if ((command.equals("ZOOM_IN_X") || command.equals("ZOOM_IN_DOMAIN"))
				&& isShowing()) {
			getXYPlot().getDomainAxis().resizeRange(1 / ZOOM_FACTOR);
		}

		if ((command.equals("ZOOM_OUT_X") || command.equals("ZOOM_DOMAIN_BOTH"))
				&& isShowing()) {
			getXYPlot().getDomainAxis().resizeRange(ZOOM_FACTOR);
		}

		// Range zooming keeps the intensity axis anchored at zero. For example, zooming in on a
		// 0-120 axis gives length 100 centred on 60, i.e. 10-110; the lower bound is then reset to
		// 0, giving 0-110.
		if ((command.equals("ZOOM_IN_Y") || command.equals("ZOOM_IN_RANGE"))
				&& isShowing()) {
			getXYPlot().getRangeAxis().resizeRange(1 / ZOOM_FACTOR);
			getXYPlot().getRangeAxis().setLowerBound(0);
		}

		if ((command.equals("ZOOM_OUT_Y") || command.equals("ZOOM_RANGE_BOTH"))
				&& isShowing()) {
			getXYPlot().getRangeAxis().resizeRange(ZOOM_FACTOR);
			getXYPlot().getRangeAxis().setLowerBound(0);
		}

		if (command.equals("ZOOM_IN_BOTH") && isShowing()) {
			getXYPlot().getRangeAxis().resizeRange(1 / ZOOM_FACTOR);
			getXYPlot().getDomainAxis().resizeRange(1 / ZOOM_FACTOR);
			getXYPlot().getRangeAxis().setLowerBound(0);
		}

		if (command.equals("ZOOM_OUT_BOTH") && isShowing()) {
			getXYPlot().getRangeAxis().resizeRange(ZOOM_FACTOR);
			getXYPlot().getDomainAxis().resizeRange(ZOOM_FACTOR);
			getXYPlot().getRangeAxis().setLowerBound(0);
		}

		if ((command.equals("FIT_X") || command.equals("ZOOM_RESET_DOMAIN"))
				&& isShowing()) {
			getXYPlot().getDomainAxis().setAutoRange(true);
		}
		if ((command.equals("FIT_Y") || command.equals("ZOOM_RESET_RANGE"))
				&& isShowing()) {
			getXYPlot().getRangeAxis().setAutoRange(true);
		}
		if ((command.equals("AUTORANGE_BOTH") || command.equals("ZOOM_RESET_BOTH"))
				&& isShowing()) {
			restoreAutoBounds();
		}
		if ((command.equals("COPY_PLOT") || command.equals("COPY"))
				&& isShowing()) {
			doCopy();
		}
		// Here the visibility check sits inside the try. An IOException from saving is reported
		// through an ErrorDialog rather than propagated.
		if (command.equals("SAVE_PLOT") || command.equals("SAVE")) {
			try {
				if (isShowing()) {
					doSaveAs();

				}
			} catch (IOException e) {
				new ErrorDialog("Failed to save plot!", e);
			}

		}

		if ((command.equals("PRINT_PLOT") || command.equals("PRINT"))
				&& isShowing()) {
			createChartPrintJob();
		}
		if ((command.equals("SETTINGS_PLOT") || command.equals("PROPERTIES"))
				&& isShowing()) {
			doEditChartProperties();
		}
		// Opens an axes dialog bound to this panel's plot.
		if (command.equals("SETUP_AXES") && isShowing()) {
			AxesSetupDialog dialog = new AxesSetupDialog(
					getXYPlot());
			dialog.setVisible(true);

		}
		if (command.equals("TOGGLE_LEGEND") && isShowing()) {
			this.toggleLegend();
		}

	}

	/**
	 * Flips one shared flag and applies it to the renderer at every dataset index, so all series
	 * toggle together.
	 */
	public void switchItemLabelsVisible() {
		itemLabelsVisible = !itemLabelsVisible;
		for (int i = 0; i < plot.getDatasetCount(); i++) {
			plot.getRenderer(i).setBaseItemLabelsVisible(itemLabelsVisible);
		}
	}

	/**
	 * The first XYLineAndShapeRenderer found decides the new state as the inverse of its current
	 * shapes setting. Every such renderer is then set to that state, so mixed states converge;
	 * renderers of other types are skipped.
	 */
	public void switchDataPointsVisible() {
		dataPointsVisible = null;
		int count = plot.getDatasetCount();
		for (int i = 0; i < count; i++) {
			if (plot.getRenderer(i) instanceof XYLineAndShapeRenderer) {
				final XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot
						.getRenderer(i);
				if (dataPointsVisible == null) {
					dataPointsVisible = new Boolean(!renderer
							.getBaseShapesVisible());
				}
				renderer.setBaseShapesVisible(dataPointsVisible
						.booleanValue());
			}
		}
	}

	public void chartMouseClicked(ChartMouseEvent arg0) {
		
	}

	public void chartMouseMoved(ChartMouseEvent arg0) {
		
	}

	public void addDataSetRenderer(final XICDataSet dataSet,
			IroaTICPlotRenderer renderer) {
		
	}

	/**
	 * The legend object is kept so it can be added back later. Toolbar updates are wrapped so that
	 * any exception, including one from an unset toolbar, leaves the legend change in place.
	 */
	public void toggleLegend() {
		if (isLegendVisible) {
			chart.removeLegend();
			isLegendVisible = false;
			try{
			toolbar.legendNotVisible();
			}  catch(Exception e){}
		} else {
			chart.addLegend(legend);
			isLegendVisible = true;
			try{
			toolbar.legendIsVisible();
			}  catch(Exception e){}
		}
	}


	public void setToolbar(IroaPlotToolbar toolbar)
	{
		this.toolbar=toolbar;
	}

	public LegendTitle getLegend() {
		return legend;
	}

	/**
	 * Only replaces the stored reference; the chart shows it the next time toggleLegend adds the
	 * legend back.
	 */
	public void setLegend(LegendTitle legend) {
		this.legend = legend;
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
	    // Only the exact Shift+left-button modifier text starts a selection; any other press goes
	    // to ChartPanel's own zoom and pan handling.
	    if (MouseEvent.getMouseModifiersText(e.getModifiers()).equals("Shift+Button1")) {
	    	markerStart = getPosition(e);
	    	Rectangle2D screenDataArea = getScreenDataArea(e.getX(), e.getY());
	        if (screenDataArea != null) {
	          markerStartPoint = this.getMarkerStartPoint(e.getX(), e.getY(), screenDataArea);
	        }
	    } else {
	      super.mousePressed(e);        
	    }        
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		// On a Shift release the end value is recorded and the marker rebuilt. Clearing the
		// rectangle and repainting replaces the XOR drawing with a normal render that shows the
		// new marker.
		if (MouseEvent.getMouseModifiersText(e.getModifiers()).equals("Shift+Button1")) {
	    	markerEnd = getPosition(e);
	    	updateMarker();
	    	markerRectangle = null;  
	    	markerStartPoint = null;
	    	repaint();
	    } else {
	      super.mouseReleased(e);
	    }
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		if (MouseEvent.getMouseModifiersText(e.getModifiers()).equals("Shift+Button1")) {
			if (markerStartPoint == null) {
				super.mouseDragged(e);
				return;
			}
			// The rectangle spans the full data-area height from the start x to the pointer,
			// capped at the data area's right edge. For example, a start at x=100 and a pointer at
			// x=500 over an area ending at 450 gives a width of 350.
			Rectangle2D scaledDataArea = getScreenDataArea((int) markerStartPoint.getX(), (int) markerStartPoint.getY());
			double xmax = Math.min(e.getX(), scaledDataArea.getMaxX());
			markerRectangle = new Rectangle2D.Double(markerStartPoint.getX(), scaledDataArea.getMinY(), 
					xmax - markerStartPoint.getX(), scaledDataArea.getHeight());
			// Draws straight onto the component's graphics rather than through paint, so the
			// rectangle lasts only until the next repaint.
			Graphics2D g2 = (Graphics2D) getGraphics();
			drawMarkerRectangle(g2, true);
			g2.dispose();
		} else {
			super.mouseDragged(e);
		}
	}
	
	/**
	 * Removes every foreground domain marker, not only the selection marker, drops the drag
	 * rectangle and swallows any exception. markerStart and markerEnd keep their values, so
	 * getSelectedRTRange still reports the old interval.
	 */
	public void removeMarkers(){
		try{
			if ( ! plot.getDomainMarkers(Layer.FOREGROUND).isEmpty()){
				for (Object m : plot.getDomainMarkers(Layer.FOREGROUND)){
					if (m instanceof Marker){
						plot.removeDomainMarker((Marker) m, Layer.FOREGROUND);
					}
				}
			}
		}catch ( Exception e){}
		markerRectangle = null;
	}
	
	/**
	 * The previous selection marker is removed first. Any comparison with NaN is false, so a new
	 * marker is added only when both ends are set and end exceeds start. For example, start 2.0
	 * and end 4.5 give a marker, while a right-to-left drag ending at 1.0 leaves none.
	 */
	private void updateMarker() {
		if (marker != null){
			plot.removeDomainMarker(marker, Layer.FOREGROUND);
		}
		if ((!markerStart.isNaN() || !markerEnd.isNaN()) && markerEnd > markerStart) {
			marker = new IntervalMarker(markerStart, markerEnd);
			marker.setPaint(markerColor);
			marker.setAlpha(0.5f);
			plot.addDomainMarker(marker, Layer.FOREGROUND);
		}
	}
	
	/**
	 * Converts the pointer's screen point to Java2D space, then to a domain value using the domain
	 * axis, the current data area and the axis edge.
	 */
	private Double getPosition(MouseEvent e) {
		Point2D p = translateScreenToJava2D(e.getPoint());
		Rectangle2D plotArea = getScreenDataArea();
		XYPlot plot = (XYPlot) chart.getPlot();
		return plot.getDomainAxis().java2DToValue(p.getX(), plotArea, plot.getDomainAxisEdge());
	}
	
	/**
	 * Clamps the point into the area; for example, a press at x=30 over an area spanning x 50-450
	 * gives x=50.
	 */
	private Point2D getMarkerStartPoint(int x, int y, Rectangle2D area) {
		double xx = Math.max(area.getMinX(), Math.min(x, area.getMaxX()));
		double yy = Math.max(area.getMinY(), Math.min(y, area.getMaxY()));
		return new Point2D.Double(xx, yy);
	}
	
	/**
	 * XOR mode combines the fill with the pixels beneath. Restoring paint mode afterwards returns
	 * this graphics object to normal drawing.
	 */
	private void drawMarkerRectangle(Graphics2D g2, boolean xor) {
		if (markerRectangle != null) {
			if (xor) {
				g2.setXORMode(Color.gray);
			}
			g2.setPaint(markerColor);
			g2.fill(markerRectangle);
			if (xor) {
				g2.setPaintMode();
			}
		}
	}
	
	public Double getMarkerStart(){
		return markerStart;
	}
	
	/**
	 * The setters change only the stored ends. The plotted marker is rebuilt only by a Shift
	 * release, so it does not follow these values.
	 */
	public void setMarkerStart(Double markerStart){
		this.markerStart = markerStart;
	}
	
	public Double getMarkerEnd(){
		return markerEnd;
	}
	
	public void setMarkerEnd(Double markerEnd){
		this.markerEnd = markerEnd;
	}
	
	/**
	 * Null until the first valid selection. Afterwards it keeps the last marker built, even once
	 * that marker has been removed from the plot.
	 */
	public Marker getMarker(){
		return marker;
	}
	
	/**
	 * gets the RTRange either only the highlighted or if no highlighting exists
	 * the complete RTRange of the plot
	 * 
	 * @return RTRange
	 */
	public Range getSelectedRTRange(){
		double lower = 0.0;
		double upper = 0.0;
		
		// Falls back to the visible axis bounds when nothing is selected or the ends are reversed.
		// For example, start 2.0 and end 4.5 give 2.0-4.5, while end 1.0 with start 2.0 gives the
		// current axis range.
		if ((markerStart.isNaN() && markerEnd.isNaN()) || markerEnd < markerStart){
			lower = this.getXYPlot().getDomainAxis().getLowerBound();
			upper = this.getXYPlot().getDomainAxis().getUpperBound();
		}else{
			lower = markerStart;
			upper = markerEnd;
		}
		
		return new Range(lower, upper);
	}
	
	/**
	 * gets the highlighted RTRange if some exists. If nothing is selected the Range
	 * (0,0) is returned.
	 * 
	 * @return highlighted RTRange
	 */
	public Range getHighlightedRTRange(){
		double lower = 0.0;
		double upper = 0.0;
		
		// (0,0) is returned only when both ends are NaN. Otherwise the stored ends are returned as
		// they are, even if they are reversed or one is still NaN.
		if (!markerStart.isNaN() || !markerEnd.isNaN()){
			lower = markerStart;
			upper = markerEnd;
		}
		
		return new Range(lower, upper);
	}
}
