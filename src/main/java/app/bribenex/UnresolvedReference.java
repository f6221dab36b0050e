/*
 * Tracks one object id whose value may arrive after other objects refer to it. Callers queue
 * PendingResolution waiters with addWaiter. resolve binds the value through the deserializer,
 * keeps it, and passes the id and value to each waiter in the order they were added. fetchValue
 * instead asks the deserializer for the value and keeps that. setDeserializer has to run before
 * resolve or fetchValue, since both dereference the deserializer field without a null check.
 */
package app.bribenex;

import com.fasterxml.jackson.databind.deser.UnresolvedForwardReference;

import objectid.ObjectIdBinding;
import objectid.PropertyDeserializer;

import parser.IdGenerator;

import binding.BeanProperty;
import binding.DeserializationContext;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class UnresolvedReference
{
    protected PropertyDeserializer deserializer;

    /**
     * Specific Object ID that is being referenced
     */
    protected final ObjectIdBinding.ObjectIdRef objectId;

    /**
     * Created on the first addWaiter call. Null means no waiter is queued, and resolve sets it
     * back to null.
     */
    protected LinkedList<PendingResolution> waiters;

    protected Object value;

    public UnresolvedReference(ObjectIdBinding.ObjectIdRef objectId) {
        this.objectId = objectId;
    }

    public void addWaiter(PendingResolution waiter)
    {
        if (waiters == null) {
            waiters = new LinkedList<>();
        }
        waiters.add(waiter);
    }

    /**
     * Method to call to resolve the reference: binds the value and notifies
     * all pending waiters
     */
    public void resolve(Object value) throws IOException {
        this.deserializer.bindValue(objectId, value);
        this.value = value;
        Object id = objectId.id;
        AbstractCollection<PendingResolution> w = waiters;
        if (w != null) {
            Iterator<PendingResolution> it = w.iterator();
            // Cleared before the loop, so hasWaiters is false afterwards. A waiter that calls
            // addWaiter while being notified lands in a new list instead of the one being
            // iterated.
            waiters = null;
            while (it.hasNext()) {
                PendingResolution nextUnresolved = it.next();
                nextUnresolved.handleResolved(id, value);
            }
        }
    }

    public ObjectIdBinding.ObjectIdRef getObjectId() {
        return objectId;
    }

    public boolean hasWaiters() {
        AbstractCollection<PendingResolution> w = waiters;
        return (w != null) && !w.isEmpty();
    }

    public Iterator<PendingResolution> waiterIterator() {
        AbstractCollection<PendingResolution> w = waiters;
        // When no list exists yet, an empty iterator is returned, so callers need no null check.
        return (w == null) ? Collections.<PendingResolution>emptyList().iterator() : w.iterator();
    }

    public boolean canHandle(DeserializationContext ctxt) {
        return false;
    }

    public Object fetchValue() {
        return value = deserializer.resolveObjectId(objectId);
    }

    public void setDeserializer(PropertyDeserializer src) {
        deserializer = src;
    }

    @Override
    public String toString() {
        return String.valueOf(objectId);
    }

    /**
     * A callback for one pending reference. It keeps the expected type and is told the id and
     * value by resolve.
     */
    public static abstract class PendingResolution {

        private final UnresolvedForwardReference bribeNex;

        /**
         * Expected type of value
         */
        private final Class<?> targetType;

        public PendingResolution(UnresolvedForwardReference bribeNex, BeanProperty property) {
            this.bribeNex = bribeNex;
            targetType = property.getType();
        }

        public PendingResolution(UnresolvedForwardReference bribeNex, Class<?> targetType) {
            this.bribeNex = bribeNex;
            this.targetType = targetType;
        }

        public Class<?> getTargetType() {
            return targetType;
        }

        public IdGenerator getIdGenerator() {
            return bribeNex.a();
        }

        public boolean matchesValue(Object o) {
            // o must be non-null, because equals is called on it.
            return o.equals(bribeNex.v());
        }

        /**
         * Method called during resolution phase, with ID value that resolved property
         * refers to.
         */
        public abstract void handleResolved(Object id, Object value) throws IOException;
    }
}
