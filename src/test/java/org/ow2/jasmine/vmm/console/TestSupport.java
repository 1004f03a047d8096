package org.ow2.jasmine.vmm.console;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewSite;
import org.ow2.jasmine.vmm.agent.Agent;
import org.ow2.jasmine.vmm.console.model.AgentConnector;
import org.ow2.jasmine.vmm.console.ui.OutlineView;

/**
 * Runs the stand-in agent in the test's JVM, on a free port of this machine, and drives the UI
 * thread and the dialogs as a user would.
 */
public class TestSupport {

    /**
     * Created when this class loads. The loading thread becomes the UI thread, and waitUntil and
     * answerDialog must run on it.
     */
    public static final Display display = Display.getDefault();

    /**
     * The agent started last; each startAgent replaces it.
     */
    public static Agent agent;

    /**
     * Starts an agent and returns its JMX address.
     */
    public static String startAgent() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. The socket is closed before the agent binds
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The path is relative to the working directory of the test run.
        agent = new Agent(port, new File("stubs/inventory.xml"));
        return Agent.serviceURL(port);
    }

    public static void connect() throws Exception {
        AgentConnector.getInstance().connect(startAgent());
    }

    /**
     * The model object at a path under the root domain, such as "Europe/Cluster-A/node-1".
     */
    @SuppressWarnings("unchecked")
    public static <T> T find(String path) {
        // Paths are taken under "/root/": "Europe/Cluster-A/node-1" looks up
        // "/root/Europe/Cluster-A/node-1". The unchecked cast fails only where the caller uses the
        // result as the wrong type.
        return (T) AgentConnector.getInstance().getRootDomain().findResourceByPath("/root/" + path);
    }

    /**
     * Runs the UI thread's events until the condition holds, for 10 s at most.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // This is a deadline in milliseconds; each turn of the loop fails the test once it has
        // passed.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps 10 ms only when no event was pending, so a busy event queue is drained
            // without pauses.
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    /**
     * Runs an action and returns the result of the first job of that name that ends after the
     * action started.
     */
    public static IStatus jobResult(String jobName, Callable<?> action) throws Exception {
        // Copy-on-write, since done() may be called from a job's worker thread while the UI thread
        // polls.
        List<IStatus> results = new CopyOnWriteArrayList<IStatus>();
        IJobChangeListener listener = new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
                if (event.getJob().getName().equals(jobName)) {
                    results.add(event.getResult());
                }
            }
        };
        // Registered before the action runs, so a job that ends at once is still seen.
        Job.getJobManager().addJobChangeListener(listener);
        action.call();
        // Several matching jobs may end; the first one to end is returned.
        waitUntil(() -> results.size() > 0);
        Job.getJobManager().removeJobChangeListener(listener);
        return results.get(0);
    }

    /**
     * When the next dialog opens, fills it and presses its default button.
     */
    public static void answerDialog(Consumer<Shell> fill) {
        // Polls every 200 ms on the UI thread. Call it before the code that opens the dialog,
        // because opening blocks in the dialog's own event loop, and that loop runs these timers.
        display.timerExec(200, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    // Only a visible shell of a JFace Window with a default button counts, so
                    // plain shells are skipped.
                    if (shell.isVisible() && shell.getData() instanceof Window && shell.getDefaultButton() != null) {
                        fill.accept(shell);
                        // Fires Selection on the default button as a click would, such as OK or
                        // Finish.
                        shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                // Re-armed until such a dialog appears, with no limit.
                display.timerExec(200, this);
            }
        });
    }

    /**
     * The controls of a type in a dialog, in the order of its tree.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Depth-first in child order; the children of a matching composite are not searched.
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add((T) child);
            } else if (child instanceof Composite) {
                found.addAll(controls((Composite) child, type));
            }
        }
        return found;
    }

    /**
     * A command's execution event whose context holds the selection of one object.
     */
    public static ExecutionEvent event(Object selected, String parameter, String value) {
        // The selected object is also the context's default variable.
        EvaluationContext context = new EvaluationContext(null, selected);
        // HandlerUtil.getCurrentSelection reads this variable.
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(selected));
        // No parameter gives an empty parameter map.
        return new ExecutionEvent(null, parameter == null ? Collections.emptyMap() : Collections.singletonMap(parameter, value), null, context);
    }

    /**
     * Opens the outline in a shell, on a mocked site, and returns its tree. The label provider's
     * images must be mocked.
     */
    public static Tree openOutline() throws Exception {
        Shell shell = new Shell(display);
        OutlineView outline = new OutlineView();
        IViewSite site = mock(IViewSite.class, RETURNS_DEEP_STUBS);
        // The outline's label provider takes its decorator from the workbench, so that chain is
        // stubbed.
        when(site.getWorkbenchWindow().getWorkbench().getDecoratorManager().getLabelDecorator()).thenReturn(mock(ILabelDecorator.class));
        outline.init(site);
        outline.createPartControl(shell);
        // The outline must create its tree as the shell's first child.
        return (Tree) shell.getChildren()[0];
    }

    /**
     * A view site whose outline selection is the given object, or empty for null.
     */
    public static IViewSite viewSite(Object selected, Shell shell) {
        IViewSite site = mock(IViewSite.class, RETURNS_DEEP_STUBS);
        // An empty selection makes a view's init leave its model object null.
        when(site.getWorkbenchWindow().getSelectionService().getSelection(OutlineView.ID))
                .thenReturn(selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected));
        when(site.getShell()).thenReturn(shell);
        return site;
    }
}
