/*
 * Tests three Swing helpers: an integer document filter whose listeners can veto values, the
 * PopUpToolTip popup shown on buttons, tables and table headers, and RefreshTimer. The timer tests
 * cover its repeating, stopping, restarting and starting again after a listener exception. showOn
 * imitates the popup being opened, so no window is needed. The timer tests count calls across
 * sleeps and so depend on timing.
 */
package SelvaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

class SwingHelpersTest
{
    @Test
    void integerFilterTakesOnlyIntegersThatEveryListenerAccepts() throws Exception
    {
        JTextField o_TextField = new JTextField();
        DocumentFilter_Integer o_Filter = new DocumentFilter_Integer(o_TextField);
        // Traced: "12" is accepted; "a" at offset 1 would give "1a2", which is not an integer;
        // "34" at offset 2 would give "1234", which is not below 1000; "-" at offset 0 gives
        // "-12", which is accepted.
        o_Filter.addEventIntegerListener((p_Integer, p_Parent) -> p_Parent == o_TextField && p_Integer < 1000);

        o_TextField.getDocument().insertString(0, "12", null);
        o_TextField.getDocument().insertString(1, "a", null);
        o_TextField.getDocument().insertString(2, "34", null);
        assertEquals("12", o_TextField.getText());
        o_TextField.getDocument().insertString(0, "-", null);
        assertEquals("-12", o_TextField.getText());
    }

    /**
     * What Swing does when the popup is about to show on a component: it is the invoker, and the
     * listeners are told.
     */
    static PopUpToolTip showOn(JComponent p_Component)
    {
        PopUpToolTip o_PopUpToolTip = PopUpToolTip.getSelfReference();
        p_Component.setComponentPopupMenu(o_PopUpToolTip);
        // The invoker is set and popupMenuWillBecomeVisible is called by hand, standing in for the
        // steps Swing takes before it shows the popup.
        o_PopUpToolTip.setInvoker(p_Component);
        o_PopUpToolTip.popupMenuWillBecomeVisible(new PopupMenuEvent(o_PopUpToolTip));
        return o_PopUpToolTip;
    }

    @Test
    void toolTipPopupShowsTheToolTipAndACloseItemOrNothing()
    {
        JButton o_WithToolTip = new JButton("A");
        o_WithToolTip.setToolTipText("The tip");
        PopUpToolTip o_PopUpToolTip = showOn(o_WithToolTip);
        // A component with a tool tip gets a label holding the tip and a menu item with an icon; a
        // component without one gets an empty popup.
        assertEquals(2, o_PopUpToolTip.getComponentCount());
        assertEquals("The tip", ((JLabel) o_PopUpToolTip.getComponent(0)).getText());
        assertNotNull(((JMenuItem) o_PopUpToolTip.getComponent(1)).getIcon());

        assertEquals(0, showOn(new JButton("B")).getComponentCount());
    }

    @Test
    void toolTipPopupOnATableWithoutRowsOrRightOfTheHeaderShowsTheTableToolTip()
    {
        // Overriding getMousePosition fixes the pointer at a chosen point; y 500 lies in a table
        // that has no rows.
        Point o_Pointer = new Point(1, 500);
        JTable o_JTable = new JTable(0, 1)
        {
            public Point getMousePosition()
            {
                return o_Pointer;
            }
        };
        o_JTable.setToolTipText("Table tip");
        assertEquals("Table tip", ((JLabel) showOn(o_JTable).getComponent(0)).getText());

        o_JTable.setTableHeader(new JTableHeader(o_JTable.getColumnModel())
        {
            public Point getMousePosition()
            {
                return o_Pointer;
            }
        });
        // x 1 lies over the single column and x 500 lies to its right; both must show the table's
        // own tip.
        for (int intX : new int[] {1, 500})
        {
            o_Pointer.setLocation(intX, 1);
            assertEquals("Table tip", ((JLabel) showOn(o_JTable.getTableHeader()).getComponent(0)).getText(), "x " + intX);
        }
    }

    @Test
    void refreshTimerCallsRepeatedlyStopsAndRestartsOnOneThread() throws Exception
    {
        AtomicInteger o_Calls = new AtomicInteger();
        Set<Thread> o_Threads = ConcurrentHashMap.newKeySet();
        RefreshTimer o_Timer = new RefreshTimer(10);
        o_Timer.addRefreshTimerListener(p_Timer -> {
            o_Calls.incrementAndGet();
            o_Threads.add(Thread.currentThread());
        });

        o_Timer.start();
        Thread.sleep(200);
        // At a 10 ms period, 200 ms must yield at least 3 calls, a loose bound that allows for a
        // slow scheduler.
        assertTrue(o_Calls.get() >= 3);
        o_Timer.stop();
        // The 50 ms wait lets a call already under way finish before the count is taken; no call
        // may follow in the next 100 ms.
        Thread.sleep(50);
        int intCallsAfterStop = o_Calls.get();
        Thread.sleep(100);
        assertEquals(intCallsAfterStop, o_Calls.get());

        // Five quick restarts with a period change after each; a final run must then call its
        // listener from one thread only.
        for (int intRestart = 0; intRestart < 5; intRestart++)
        {
            o_Timer.start();
            Thread.sleep(30);
            o_Timer.setRefreshTime(10);
        }
        o_Threads.clear();
        o_Timer.start();
        Thread.sleep(200);
        o_Timer.stop();
        assertEquals(1, o_Threads.size());
    }

    @Test
    void refreshTimerEndedByAListenerExceptionIsNotRunningAndStartsAgain() throws Exception
    {
        AtomicInteger o_Calls = new AtomicInteger();
        RefreshTimer o_Timer = new RefreshTimer(10);
        o_Timer.addRefreshTimerListener(p_Timer -> {
            // Only the first call throws. The timer must then report that it is not running, and a
            // second start must bring the total to at least 3 calls.
            if (o_Calls.incrementAndGet() == 1)
            {
                throw new IllegalStateException("first call fails");
            }
        });

        o_Timer.start();
        Thread.sleep(100);
        assertFalse(o_Timer.isRunning());
        o_Timer.start();
        Thread.sleep(100);
        assertTrue(o_Calls.get() >= 3);
        o_Timer.close();
    }
}
