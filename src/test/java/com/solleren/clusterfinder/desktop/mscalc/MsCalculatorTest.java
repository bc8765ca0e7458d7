/*
 * Builds a new database in a temporary folder, loads its adducts into ClusterFinderCore and
 * creates one MS calculator on the Swing event thread. The tests then drive the calculator and the
 * adduct list editor by finding their widgets in the component tree. calculate types a formula,
 * picks an adduct, clicks Calculate and returns the text of any new message box. The tests check
 * the result table and chart, or look adducts up in the core's list after editor commands. All
 * tests share the one calculator and the one core adduct list, so an adduct changed by one test
 * stays changed for the tests after it.
 */
package com.solleren.clusterfinder.desktop.mscalc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static com.solleren.clusterfinder.modules.msmls.MsMlsTestData.setInCore;

import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.desktop.msmls.adductmanipulation.AdductList;
import com.solleren.clusterfinder.desktop.msmls.adductmanipulation.AdductListEditor;
import com.solleren.clusterfinder.desktop.msmls.adductmanipulation.NewAdductDialog;
import com.solleren.clusterfinder.desktop.visualization.plots.IroaChartPanel;
import com.solleren.clusterfinder.main.ClusterFinderConfiguration;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MS calculator and the adduct list editor on the adducts of a new database (needs a display).
 */
@Tag("display")
class MsCalculatorTest {

	@TempDir
	static Path dir;

	private static MsCalculator calculator;

	@BeforeAll
	static void start() throws Exception {
		// The database must exist before the AdductList below reads its adduct and mass difference
		// tables from it.
		DatabaseManager.initDatabase(dir.resolve("DSDB").toString(), "cfuser", "<db-password>", true);
		setInCore("configuration", new ClusterFinderConfiguration());
		AdductList adducts = new AdductList();
		adducts.loadAdductListFromDatabase(null);
		adducts.loadMassDiffListFromDatabase();
		// calculate selects combo box items through ClusterFinderCore.getAdductList(), so the list
		// registered here is the one whose objects it looks up.
		setInCore("adductList", adducts);
		// Swing components are built on the event dispatch thread; invokeAndWait blocks until the
		// calculator is assigned, so no test sees it as null.
		SwingUtilities.invokeAndWait(() -> calculator = new MsCalculator());
	}

	/**
	 * Recursive depth-first walk that returns every descendant in pre-order, each parent before
	 * its children; a container without children gives an empty list.
	 */
	private static List<Component> components(Container c) {
		List<Component> list = new ArrayList<>();
		for (Component child : c.getComponents()) {
			list.add(child);
			if (child instanceof Container)
				list.addAll(components((Container) child));
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static <T> T first(Class<T> type) {
		// Takes the first match in that pre-order. get() throws NoSuchElementException when no
		// component of the type exists, so the test fails at that point instead of getting null.
		return (T) components(calculator.getContentPane()).stream().filter(type::isInstance).findFirst().get();
	}

	/** Enters the formula and adduct and presses Calculate; returns the message box text, null if none came. */
	private static String calculate(String formula, String adduct) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The exact class comparison skips subclasses such as JFormattedTextField, so the
			// first plain JTextField in pre-order is taken as the formula field.
			components(calculator.getContentPane()).stream().filter(c -> c.getClass() == JTextField.class).findFirst()
					.map(c -> (JTextField) c).get().setText(formula);
			first(JComboBox.class).setSelectedItem(ClusterFinderCore.getAdductList().getAdductByName(adduct));
		});
		// Snapshot of the open windows, so that dialogs already open are not mistaken for a
		// message produced by this click.
		List<Window> before = List.of(Window.getWindows());
		// invokeLater rather than invokeAndWait: a modal message box would keep doClick from
		// returning until it is closed, which would block this thread for good.
		SwingUtilities.invokeLater(() -> components(calculator.getContentPane()).stream()
				.filter(c -> c instanceof JButton && ((JButton) c).getText().startsWith("Calculate")).findFirst()
				.map(c -> (JButton) c).get().doClick());
		// A modal dialog pumps events in its own loop, so this empty runnable still runs while the
		// box is showing.
		SwingUtilities.invokeAndWait(() -> {
		}); // the click has been handled, or its message box is up
		// Only a dialog that is new, showing and has a JOptionPane as its first content child
		// counts as the message box.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && !before.contains(w)
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
				String text = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
				// Disposing the box on the event thread ends its modal loop and lets the pending
				// click handler return.
				SwingUtilities.invokeAndWait(w::dispose);
				return text;
			}
		// null means no message box appeared, which the tests treat as the formula being accepted.
		return null;
	}

	@Test
	void tableAndChartShowTheMzOfSinglyAndDoublyChargedIons() throws Exception {
		// Glucose has a monoisotopic mass of about 180.0634. Adding one proton (1.00728) gives
		// 181.0707 for M+H, and (180.0634 + 2 × 1.00728) / 2 gives 91.0390 for M+2H.
		for (String[] expected : new String[][] { { "M+H", "181.0707" }, { "M+2H", "91.0390" } }) {
			assertNull(calculate("C6H12O6", expected[0]));
			// The table's row 0, column 1 is compared as text, so it must hold the m/z formatted
			// to four decimals.
			assertEquals(expected[1], first(JTable.class).getValueAt(0, 1), expected[0]);
			// Dataset 1 of the chart must hold the same m/z as its first x value, within 5e-5,
			// half of the last decimal shown in the table.
			assertEquals(Double.parseDouble(expected[1]), first(IroaChartPanel.class).getXYPlot().getDataset(1).getXValue(0, 0),
					5e-5, expected[0]);
		}
	}

	@Test
	void malformedFormulasAreRefusedInTheCalculatorAndTheAdductListEditor() throws Exception {
		// "Xx" is not an element, so the calculator refuses it with this message; the valid
		// formula that follows must then produce no message.
		assertEquals("Invalid formula", calculate("C6H12Xx", "M+H"));
		assertNull(calculate("C6H12O6", "M+H"));

		// A one-element array lets the event-thread lambda assign the editor.
		AdductListEditor[] editor = new AdductListEditor[1];
		SwingUtilities.invokeAndWait(() -> editor[0] = new AdductListEditor());
		// The private newAdductDialog field holds the form that the create command reads from, so
		// the test fills that instance.
		Field f = AdductListEditor.class.getDeclaredField("newAdductDialog");
		f.setAccessible(true);
		NewAdductDialog form = (NewAdductDialog) f.get(editor[0]);
		// Each row holds a name, an added group formula and a removed group formula. The first two
		// rows put the invalid formula in one group each; M+Li is valid and shows that the same
		// path does add adducts.
		String[][] adducts = { { "M+Xx", "C6H12Xx", "" }, { "M-Xx", "", "C6H12Xx" }, { "M+Li", "Li", "" } };
		for (String[] adduct : adducts)
			SwingUtilities.invokeAndWait(() -> {
				// Clears whatever the previous row left in the form.
				form.reset();
				List<Component> all = components(form.getContentPane());
				List<JTextField> fields = all.stream().filter(c -> c.getClass() == JTextField.class).map(c -> (JTextField) c).toList();
				fields.get(0).setText(adduct[0]); // name, then added and removed group formula
				fields.get(1).setText(adduct[1]);
				fields.get(2).setText(adduct[2]);
				// The first spinner, the charge, is set to 1 so that only the formulas can make a
				// row fail.
				all.stream().filter(c -> c instanceof JSpinner).map(c -> (JSpinner) c).findFirst().get().setValue(1);
				editor[0].actionPerformed(new ActionEvent(editor[0], 0, AdductListEditor.CREATE_ADDUCT_COMMAND));
			});
		assertNull(ClusterFinderCore.getAdductList().getAdductByName("M+Xx"));
		assertNull(ClusterFinderCore.getAdductList().getAdductByName("M-Xx"));
		assertNotNull(ClusterFinderCore.getAdductList().getAdductByName("M+Li"));
	}

	/** An adduct whose charge is edited to the other sign in the adduct list editor changes its polarity. */
	@Test
	void editedChargeSetsThePolarityOfTheAdduct() throws Exception {
		AdductListEditor[] editor = new AdductListEditor[1];
		SwingUtilities.invokeAndWait(() -> editor[0] = new AdductListEditor());
		Field f = AdductListEditor.class.getDeclaredField("newAdductDialog");
		f.setAccessible(true);
		NewAdductDialog form = (NewAdductDialog) f.get(editor[0]);
		SwingUtilities.invokeAndWait(() -> {
			// Loads the existing M+Na, so the create command below reuses its name.
			form.loadAdduct(ClusterFinderCore.getAdductList().getAdductByName("M+Na"));
			// A charge of -1 is the opposite sign of M+Na.
			components(form.getContentPane()).stream().filter(c -> c instanceof JSpinner).map(c -> (JSpinner) c).findFirst().get().setValue(-1);
			editor[0].actionPerformed(new ActionEvent(editor[0], 0, AdductListEditor.CREATE_ADDUCT_COMMAND));
		});
		// The adduct that the list returns under M+Na now has negative polarity; the change stays
		// in the shared list.
		assertEquals(Polarity.Negative, ClusterFinderCore.getAdductList().getAdductByName("M+Na").getPolarity());
	}
}
