/*
 * Runs the console's command handlers directly on elements of the model reached through
 * TestSupport. The outcome is checked in the model, in Logger's log, in a mocked handler service
 * or in a job's status. Each test reconnects first. Dialogs the handlers open are answered by
 * callbacks registered beforehand with answerDialog, and results that arrive later are polled with
 * waitUntil.
 */
package org.ow2.jasmine.vmm.console.ui.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.ow2.jasmine.vmm.console.TestSupport.answerDialog;
import static org.ow2.jasmine.vmm.console.TestSupport.controls;
import static org.ow2.jasmine.vmm.console.TestSupport.event;
import static org.ow2.jasmine.vmm.console.TestSupport.find;
import static org.ow2.jasmine.vmm.console.TestSupport.jobResult;
import static org.ow2.jasmine.vmm.console.TestSupport.waitUntil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Before;
import org.junit.Test;
import org.ow2.jasmine.vmm.api.VirtualMachineMXBean.PowerState;
import org.ow2.jasmine.vmm.console.TestSupport;
import org.ow2.jasmine.vmm.console.model.AdminDomain;
import org.ow2.jasmine.vmm.console.model.HostProxy;
import org.ow2.jasmine.vmm.console.model.ServerPoolProxy;
import org.ow2.jasmine.vmm.console.model.VMImageStoreProxy;
import org.ow2.jasmine.vmm.console.model.VirtualMachineProxy;
import org.ow2.jasmine.vmm.console.util.Logger;

public class HandlersTest {

    @Before
    public void connect() throws Exception {
        TestSupport.connect();
    }

    /**
     * Runs the handler on the VM, then polls until the VM reports the expected state, so the next
     * step starts only after this one took effect.
     */
    private static void run(AbstractHandler handler, VirtualMachineProxy vm, PowerState expected) throws Exception {
        handler.execute(event(vm, null, null));
        waitUntil(() -> vm.getState(false) == expected);
    }

    @Test
    public void powerCommandsChangeTheVMsState() throws Exception {
        VirtualMachineProxy vm = find("Europe/Cluster-A/node-1/web-1");
        run(new SuspendVMHandler(), vm, PowerState.SUSPENDED);
        run(new ResumeVMHandler(), vm, PowerState.RUNNING);
        run(new ShutdownVMHandler(), vm, PowerState.HALTED);
        run(new StartVMHandler(), vm, PowerState.RUNNING);
        run(new RebootVMHandler(), vm, PowerState.RUNNING);
        run(new UnpauseVMHandler(), find("Europe/Cluster-A/node-1/db-1"), PowerState.RUNNING);
    }

    @Test
    public void aRefusedPowerCommandGoesToTheLog() throws Exception {
        // web-1 is RUNNING here, so the unpause is refused. The handler does not throw; it logs
        // the reason, which must be the log's last line.
        new UnpauseVMHandler().execute(event(find("Europe/Cluster-A/node-1/web-1"), null, null));
        assertTrue(Logger.getLog().endsWith("VM web-1 is RUNNING, not PAUSED\n"));
    }

    @Test
    public void provisionOnAHostRunsTheNewVMCommand() throws Exception {
        ExecutionEvent event = event(find("Europe/Cluster-A/node-1"), null, null);
        IWorkbenchSite site = mock(IWorkbenchSite.class);
        IHandlerService handlerService = mock(IHandlerService.class);
        when(site.getService(IHandlerService.class)).thenReturn(handlerService);
        ((IEvaluationContext) event.getApplicationContext()).addVariable(ISources.ACTIVE_SITE_NAME, site);
        new ProvisionVMHandler().execute(event);
        verify(handlerService).executeCommand("org.ow2.jasmine.vmm.console.newVM", null);
    }

    @Test
    public void provisionOnADomainHonoursThePoolChosen() throws Exception {
        // The default button must start disabled, before any name is typed. The second Combo then
        // selects its entry at index 2, which must send the VM to Lab-pool in the Lab sub-domain.
        answerDialog(shell -> {
            assertFalse(shell.getDefaultButton().isEnabled());
            controls(shell, Text.class).get(0).setText("lab-vm");
            controls(shell, Combo.class).get(1).select(2);
        });
        new ProvisionVMHandler().execute(event(find("Europe"), null, null));
        waitUntil(() -> find("Europe/Lab/Lab-pool/lab-1/lab-vm") != null);
    }

    @Test
    public void provisionOnAPoolPlacesTheVMThere() throws Exception {
        answerDialog(shell -> controls(shell, Text.class).get(0).setText("pool-vm"));
        new ProvisionVMHandler().execute(event(find("Europe/Cluster-A"), null, null));
        // Either host of the pool is accepted, since the pool, not the test, picks where the VM
        // goes.
        waitUntil(() -> find("Europe/Cluster-A/node-2/pool-vm") != null || find("Europe/Cluster-A/node-1/pool-vm") != null);
    }

    @Test
    public void newVMCreatesTheVMOnTheSelectedHost() throws Exception {
        HostProxy host = find("Europe/Cluster-A/node-1");
        answerDialog(shell -> controls(shell, Text.class).get(0).setText("host-vm"));
        new NewVMHandler().execute(event(host, null, null));
        waitUntil(() -> find("Europe/Cluster-A/node-1/host-vm") != null);
    }

    @Test
    public void templateAddsAnImageToThePoolsStore() throws Exception {
        VMImageStoreProxy store = find("Europe/Cluster-A/ImageStore-A");
        answerDialog(shell -> controls(shell, Text.class).get(0).setText("web-image"));
        new TemplateVMHandler().execute(event(find("Europe/Cluster-A/node-1/web-1"), null, null));
        waitUntil(() -> store.getImageNames().contains("web-image"));
    }

    @Test
    public void aTopLevelDomainIsNotRemoved() throws Exception {
        AdminDomain europe = find("Europe");
        new RemoveObjectHandler().execute(event(europe, null, null));
        // The removal is given 500 ms, after which the top-level domain must still be found as the
        // same object.
        Thread.sleep(500);
        assertEquals(europe, find("Europe"));
    }

    @Test
    public void aRefusedPlacementPolicyGoesToTheLog() throws Exception {
        String policy = "org.ow2.jasmine.vmm.console.vmplacementpolicy";
        ServerPoolProxy pool = find("Europe/Cluster-A");
        new SetVMPlacementPolicyHandler().execute(event(pool, policy, "consolidate"));
        // The log is read after the accepted "consolidate", so the comparison covers only the line
        // the refused "random" adds, which names the allowed policies.
        String log = Logger.getLog();
        new SetVMPlacementPolicyHandler().execute(event(pool, policy, "random"));
        assertEquals(log + "Unknown placement policy random, not one of [balance, consolidate]\n", Logger.getLog());
    }

    @Test
    public void triggerPolicyRunsOnADomain() throws Exception {
        // The outcome is the status of the job with this exact title, which must be OK.
        assertTrue(jobResult("Trigger VM management policy... ", () -> new TriggerPolicyHandler().execute(event(find("Europe"), null, null))).isOK());
    }
}
