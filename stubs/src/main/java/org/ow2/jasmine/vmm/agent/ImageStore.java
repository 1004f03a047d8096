package org.ow2.jasmine.vmm.agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ow2.jasmine.vmm.api.DomainMXBean;
import org.ow2.jasmine.vmm.api.InsufficientResourcesException;
import org.ow2.jasmine.vmm.api.VMMException;
import org.ow2.jasmine.vmm.api.VirtualMachineImageStoreMXBean;

/**
 * Stand-in VMM agent (stubs/): the image store of a server pool, holding images by name with
 * their size.
 */
class ImageStore extends ManagedObject implements VirtualMachineImageStoreMXBean {

    final long capacityMB;

    final Map<String, Long> images = Collections.synchronizedMap(new LinkedHashMap<String, Long>());

    ImageStore(Agent agent, ServerPool pool, String name, long capacityMB) throws VMMException {
        super(agent, pool, name);
        this.capacityMB = capacityMB;
    }

    public String getName() {
        return name;
    }

    public long getCapacityMB() {
        return capacityMB;
    }

    public long getFreeSpaceMB() {
        synchronized (images) {
            return capacityMB - images.values().stream().mapToLong(Long::longValue).sum();
        }
    }

    public List<String> getImageNames() {
        return new ArrayList<String>(images.keySet());
    }

    boolean hasImage(String imageName) {
        return images.containsKey(imageName);
    }

    void addImage(String imageName, long sizeMB) throws VMMException {
        synchronized (agent) {
            if (images.containsKey(imageName)) {
                throw new VMMException("Image " + imageName + " already exists in " + name);
            }
            if (sizeMB > getFreeSpaceMB()) {
                throw new InsufficientResourcesException("No room for image " + imageName + " in " + name);
            }
            images.put(imageName, sizeMB);
        }
        agent.emit(DomainMXBean.STATE_CHANGED, this, null);
    }
}
