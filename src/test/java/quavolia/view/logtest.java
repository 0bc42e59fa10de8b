/*
 * Tests the window that log.main opens, working only through its Swing components on the event
 * thread. Each test writes small temporary log files from the sample lines below, loads them
 * through the open button, the Refresh button or loadfile, and then reads the table cell by cell.
 * Every call that touches components goes through edt, and waitFor polls the event thread until a
 * window or chooser appears. The @After method disposes every window, so start always finds the
 * frame that the current test opened.
 */
package quavolia.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window that log.main shows, on small log files written here. Needs a display
 * (xvfb-run where there is none).
 */
public class logtest {

    /**
     * The tests expect one row per line that carries IN=, and an Sr no equal to the line's
     * zero-based index in the file. With TCP, OTHER, UDP, OUTGOING the rows are numbered 0, 2 and
     * 3, because OTHER at index 1 gives no row.
     */
    static final String TCP = "Dec 17 10:00:01 fw kernel: [ 1234.500000] IPT-IN: IN=eth0 OUT= MAC=00:11:22:33:44:55:66:77:88:99:aa:bb:08:00 SRC=192.0.2.7 DST=198.51.100.1 LEN=60 TOS=0x00 PREC=0x00 TTL=64 ID=1 DF PROTO=TCP SPT=51000 DPT=22 WINDOW=29200 RES=0x00 SYN URGP=0";
    /**
     * Has no WINDOW field, so the tests expect " " in the WINDOW column and not an empty string.
     */
    static final String UDP = "Dec 17 10:00:02 fw kernel: [ 1235.000000] IPT-IN: IN=eth1 OUT= MAC=00:11:22:33:44:55:66:77:88:99:aa:bb:08:00 SRC=192.0.2.8 DST=198.51.100.2 LEN=72 TOS=0x00 PREC=0x00 TTL=64 ID=2 PROTO=UDP SPT=5353 DPT=53 LEN=52";
    /**
     * Its IN= is present but empty and it has no MAC, so the expected cells are "" for IN and " "
     * for MAC. An empty value and a missing key are told apart.
     */
    static final String OUTGOING = "Dec 17 10:00:03 fw kernel: [ 1236.000000] IPT-OUT: IN= OUT=eth0 SRC=198.51.100.1 DST=192.0.2.9 LEN=60 TOS=0x00 PREC=0x00 TTL=64 ID=3 DF PROTO=TCP SPT=40000 DPT=443 WINDOW=64240 RES=0x00 SYN URGP=0";
    /**
     * Has no SPT, DPT or WINDOW; the tests expect " " in those columns while the row itself is
     * kept.
     */
    static final String ICMP = "Dec 17 10:00:05 fw kernel: [ 1237.200000] IPT-IN: IN=eth0 OUT= MAC=00:11:22:33:44:55:66:77:88:99:aa:bb:08:00 SRC=192.0.2.7 DST=198.51.100.1 LEN=84 TOS=0x00 PREC=0x00 TTL=64 ID=3 DF PROTO=ICMP TYPE=8 CODE=0 ID=77 SEQ=1";
    static final String OTHER = "Dec 17 10:00:04 fw sshd[99]: Accepted publickey for root";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    log w;

    /**
     * Window.getWindows still lists disposed windows, but start only accepts a showing one.
     * Disposing here keeps an earlier test's frame or chooser from being matched.
     */
    @After
    public void close() throws Exception {
        edt(() -> {
            for (Window x : Window.getWindows()) {
                x.dispose();
            }
        });
    }

    @Test
    public void startShowsTheWindow() throws Exception {
        start();
        edt(() -> {
            assertTrue(w.isShowing());
            find(w, JLabel.class, l -> l.getText().equals("log file "));
            field();
            button("open");
            button("Refresh");
            JInternalFrame frame = find(w, JInternalFrame.class, f -> f.getTitle().equals("Logviewer linux iptables"));
            assertTrue(frame.isShowing());
            assertTrue(frame.isMaximum());
            // A maximized internal frame is expected to be exactly the size of its parent
            // container.
            assertEquals(frame.getParent().getSize(), frame.getSize());
            JTable t = table();
            assertEquals(12, t.getColumnCount());
            assertEquals("Sr no", t.getColumnName(0));
            assertEquals("WINDOW", t.getColumnName(11));
        });
    }

    @Test
    public void openLoadsTheChosenFile() throws Exception {
        start();
        File f = write(OTHER, TCP, UDP);
        open(c -> {
            c.setSelectedFile(f);
            c.approveSelection();
        });
        edt(() -> {
            assertEquals(f.getPath(), field().getText());
            assertEquals(2, table().getRowCount());
            assertEquals("192.0.2.8", table().getValueAt(1, 6));
        });
        // A cancelled chooser loads nothing and keeps the field.
        open(c -> c.cancelSelection());
        edt(() -> {
            assertEquals(f.getPath(), field().getText());
            assertEquals(2, table().getRowCount());
        });
    }

    @Test
    public void refreshReloadsTheFieldsFile() throws Exception {
        start();
        File f = write(TCP);
        edt(() -> {
            field().setText(f.getPath());
            button("Refresh").doClick();
            assertEquals(1, table().getRowCount());
        });
        // Rewrites the file after the first load, so the next Refresh only passes if it reads the
        // file again.
        Files.write(f.toPath(), Arrays.asList(UDP, OUTGOING));
        edt(() -> {
            button("Refresh").doClick();
            assertEquals(2, table().getRowCount());
            assertEquals("192.0.2.8", table().getValueAt(0, 6));
            field().setText("");
        });
        // edt rethrows the RuntimeException from the click, so an empty path is expected to
        // surface as IllegalArgumentException, leaving the old rows in place.
        try {
            edt(() -> button("Refresh").doClick());
            fail("an empty field was loaded");
        } catch (IllegalArgumentException expected) {
        }
        edt(() -> assertEquals(2, table().getRowCount()));
        // An empty file leaves an empty table.
        File empty = write();
        edt(() -> {
            field().setText(empty.getPath());
            button("Refresh").doClick();
            assertEquals(0, table().getRowCount());
        });
    }

    @Test
    public void headerClickSortsSrNoAsNumbers() throws Exception {
        start();
        // Only index 2 (TCP) and index 10 (UDP) give rows. Sorted as text, "10" would come before
        // "2", so the order 2, 10 after the first click shows a numeric ascending sort. The second
        // click reverses it.
        File f = write(OTHER, OTHER, TCP, OTHER, OTHER, OTHER, OTHER, OTHER, OTHER, OTHER, UDP);
        edt(() -> {
            w.loadfile(f.getPath());
            clickHeader(0);
            // getValueAt takes view indices, so it reads the rows in their sorted order.
            assertEquals(Arrays.asList(2, 10), Arrays.asList(table().getValueAt(0, 0), table().getValueAt(1, 0)));
            clickHeader(0);
            assertEquals(Arrays.asList(10, 2), Arrays.asList(table().getValueAt(0, 0), table().getValueAt(1, 0)));
        });
    }

    @Test
    public void eachLineWithInGivesItsCells() throws Exception {
        start();
        File f = write(TCP, OTHER, UDP, OUTGOING);
        edt(() -> {
            w.loadfile(f.getPath());
            assertEquals(3, table().getRowCount());
            String mac = "00:11:22:33:44:55:66:77:88:99:aa:bb:08:00";
            assertArrayEquals(new Object[] {0, "Dec 17 10:00:01", "[ 1234.500000] IPT-IN: ", "eth0", "", mac,
                "192.0.2.7", "198.51.100.1", "51000", "22", "TCP", "29200"}, row(0));
            assertArrayEquals(new Object[] {2, "Dec 17 10:00:02", "[ 1235.000000] IPT-IN: ", "eth1", "", mac,
                "192.0.2.8", "198.51.100.2", "5353", "53", "UDP", " "}, row(1));
            assertArrayEquals(new Object[] {3, "Dec 17 10:00:03", "[ 1236.000000] IPT-OUT: ", "", "eth0", " ",
                "198.51.100.1", "192.0.2.9", "40000", "443", "TCP", "64240"}, row(2));
        });
    }

    @Test
    public void lineWithoutPortsKeepsItsRowAndTheRest() throws Exception {
        start();
        File f = write(TCP, ICMP, UDP);
        edt(() -> {
            w.loadfile(f.getPath());
            assertEquals(3, table().getRowCount());
            Object[] icmp = row(1);
            assertEquals("ICMP", icmp[10]);
            assertEquals(Arrays.asList(" ", " ", " "), Arrays.asList(icmp[8], icmp[9], icmp[11]));
            assertEquals("192.0.2.8", table().getValueAt(2, 6));
        });
    }

    void start() throws Exception {
        // Called off the event thread; the frame may not be showing yet, so it is polled for. If
        // several log frames are showing, the last one found wins.
        log.main(new String[0]);
        waitFor(() -> {
            for (Frame x : Frame.getFrames()) {
                if (x instanceof log && x.isShowing()) {
                    w = (log) x;
                }
            }
            return w != null;
        });
    }

    /** Clicks "open", answers the chooser, and fails on what the click throws. */
    void open(Consumer<JFileChooser> answer) throws Exception {
        // Holds "done" or the exception thrown by the click, so the test thread can tell finished
        // from failed.
        AtomicReference<Object> done = new AtomicReference<>();
        // invokeLater and not edt: the click shows a modal chooser that does not return until it
        // is answered, so invokeAndWait would block this thread forever.
        SwingUtilities.invokeLater(() -> {
            try {
                button("open").doClick();
                done.set("done");
            } catch (RuntimeException e) {
                done.set(e);
            }
        });
        AtomicReference<JFileChooser> chooser = new AtomicReference<>();
        waitFor(() -> {
            for (Window x : Window.getWindows()) {
                // The chooser sits in a dialog, which is not a Frame; this also skips the main
                // window itself.
                if (x.isShowing() && x != w && !(x instanceof Frame)) {
                    chooser.set(search(x, JFileChooser.class, c -> true));
                }
            }
            return chooser.get() != null;
        });
        edt(() -> answer.accept(chooser.get()));
        waitFor(() -> done.get() != null);
        // Comparing with "done" makes a thrown exception show up in the failure message.
        assertEquals("done", done.get());
    }

    File write(String... lines) throws Exception {
        File f = tmp.newFile();
        // With no lines this writes an empty file.
        Files.write(f.toPath(), Arrays.asList(lines));
        return f;
    }

    JTable table() {
        return find(w, JTable.class, t -> true);
    }

    JTextField field() {
        return find(w, JTextField.class, t -> true);
    }

    AbstractButton button(String text) {
        return find(w, AbstractButton.class, b -> text.equals(b.getText()));
    }

    Object[] row(int r) {
        JTable t = table();
        Object[] cells = new Object[t.getColumnCount()];
        for (int c = 0; c < cells.length; c++) {
            cells[c] = t.getValueAt(r, c);
        }
        return cells;
    }

    void clickHeader(int column) {
        JTableHeader h = table().getTableHeader();
        Rectangle r = h.getHeaderRect(column);
        // Aims at the centre of the column's header cell, so the header maps the point back to
        // that column.
        Point p = new Point(r.x + r.width / 2, r.y + r.height / 2);
        // A single synthetic MOUSE_CLICKED with click count 1 is sent straight to the header, the
        // same as one user click.
        h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
            InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
    }

    /** The first component of the given class under root that matches; none fails the test. */
    static <T> T find(Container root, Class<T> type, Predicate<T> m) {
        T found = search(root, type, m);
        if (found == null) {
            fail("no " + type.getSimpleName() + " found");
        }
        return found;
    }

    /**
     * Depth-first, pre-order: a container is tested before its children, and the first match wins.
     * Returns null when nothing matches.
     */
    static <T> T search(Container root, Class<T> type, Predicate<T> m) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && m.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = search((Container) c, type, m);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    interface job {
        void run() throws Exception;
    }

    /** Runs the job on the event thread and rethrows what it throws, such as a failed assertion. */
    static void edt(job j) throws Exception {
        try {
            // invokeAndWait wraps whatever the Runnable throws in InvocationTargetException.
            // Checked exceptions are wrapped in RuntimeException here so that the cause below is
            // always either an Error or a RuntimeException.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    j.run();
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (InvocationTargetException ex) {
            // Errors such as AssertionError are rethrown unchanged, so JUnit reports them as test
            // failures and not as errors.
            if (ex.getCause() instanceof Error) {
                throw (Error) ex.getCause();
            }
            throw (RuntimeException) ex.getCause();
        }
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        AtomicBoolean met = new AtomicBoolean();
        // At most 200 polls of 50 ms each, about 10 seconds. It sleeps before the first check, and
        // the condition runs on the event thread because it reads components.
        for (int i = 0; i < 200 && !met.get(); i++) {
            Thread.sleep(50);
            edt(() -> met.set(condition.getAsBoolean()));
        }
        assertTrue("timed out", met.get());
    }
}
