/*
 * Tests the domain, VM and data store views, each opened in its own shell on the model object
 * found by path. The tests read each view's name and value table and its chart dataset, and check
 * that the values follow later changes made through the model. They also check that each resource
 * view given a site without an object builds no controls.
 */
package org.ow2.jasmine.vmm.console.ui;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.ow2.jasmine.vmm.console.TestSupport.controls;
import static org.ow2.jasmine.vmm.console.TestSupport.display;
import static org.ow2.jasmine.vmm.console.TestSupport.find;
import static org.ow2.jasmine.vmm.console.TestSupport.viewSite;
import static org.ow2.jasmine.vmm.console.TestSupport.waitUntil;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IMemento;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ow2.jasmine.vmm.console.TestSupport;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;

public class ResourceViewsTest {

    @BeforeClass
    public static void connect() throws Exception {
        TestSupport.connect();
    }

    /**
     * Builds the view's controls straight into a fresh shell on a site for the object at the given
     * path.
     */
    private static Shell open(ResourceView view, String path) throws Exception {
        Shell shell = new Shell(display);
        view.init(viewSite(find(path), shell));
        view.createPartControl(shell);
        return shell;
    }

    /**
     * Reads column 1 of the row whose column 0 equals the name in the shell's first Table, or null
     * if no row matches.
     */
    private static String value(Shell shell, String name) {
        for (TableItem item : controls(shell, Table.class).get(0).getItems()) {
            if (item.getText(0).equals(name)) {
                return item.getText(1);
            }
        }
        return null;
    }

    private static ChartComposite chart(Shell shell) {
        return controls(shell, ChartComposite.class).get(0);
    }

    @Test
    public void domainViewShowsNameAndPath() throws Exception {
        Shell shell = open(new DomainView(), "Europe/Lab");
        assertEquals("Lab", value(shell, "Name"));
        assertEquals("/root/Europe/Lab", value(shell, "Path"));
    }

    @Test
    public void vmViewShowsFiguresAndFollowsTheLoad() throws Exception {
        Shell shell = open(new VirtualMachineView(), "Europe/Cluster-A/node-1/web-1");
        assertEquals("127.0.1.2", value(shell, "IP address"));
        assertEquals("4096 MB", value(shell, "Memory size"));
        XYDataset dataset = chart(shell).getChart().getXYPlot().getDataset();
        // The load series must receive a point before the shutdown, whose new state the view must
        // then show.
        waitUntil(() -> dataset.getItemCount(0) > 0);
        TestSupport.<VirtualMachineProxy>find("Europe/Cluster-A/node-1/web-1").shutdown();
        waitUntil(() -> "HALTED".equals(value(shell, "State")));
    }

    @Test
    public void storeViewShowsUsedAndFreeSpace() throws Exception {
        Shell shell = open(new DataStoreView(), "Europe/Cluster-A/ImageStore-A");
        PieDataset dataset = ((PiePlot) chart(shell).getChart().getPlot()).getDataset();
        // 10240 MB used plus 92160 MB free makes 102400 MB. Turning build-1 into a template adds
        // 20480 MB, so used becomes 30720 and free 71680, with the total unchanged.
        assertEquals(10240.0, dataset.getValue("Used").doubleValue(), 0);
        assertEquals(92160.0, dataset.getValue("Free").doubleValue(), 0);
        TestSupport.<VirtualMachineProxy>find("Europe/Cluster-A/node-2/build-1").makeTemplate("build", "");
        waitUntil(() -> dataset.getValue("Used").doubleValue() == 30720.0);
        assertEquals(71680.0, dataset.getValue("Free").doubleValue(), 0);
    }

    @Test
    public void viewsOpenedOnAnEmptyOutlineSelectionBuildNothing() throws Exception {
        for (ResourceView view : new ResourceView[] {new DomainView(), new ServerPoolView(), new HostView(), new VirtualMachineView(), new DataStoreView()}) {
            Shell shell = new Shell(display);
            // A site without an object; setFocus and saveState must still run, and the shell must
            // stay empty.
            view.init(viewSite(null, shell));
            view.createPartControl(shell);
            view.setFocus();
            view.saveState(mock(IMemento.class));
            assertEquals(0, shell.getChildren().length);
        }
    }
}
