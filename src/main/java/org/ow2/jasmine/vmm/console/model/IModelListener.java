package org.ow2.jasmine.vmm.console.model;

/**
 * Told of the changes of a model object and of its subtree. The calls come on any thread.
 */
public interface IModelListener {

    /**
     * newObject is already among parent's children when this is called.
     */
    void objectAdded(Object newObject, Object parent);

    void objectChanged(Object obj);

    /**
     * removedObject is already out of parent's children and the connector's map.
     */
    void objectRemoved(Object removedObject, Object parent);
}
