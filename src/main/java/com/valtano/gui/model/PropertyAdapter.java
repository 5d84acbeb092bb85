/*
 * Value model for one named property of whatever bean a ValueHolder currently holds. Reads go
 * through the getter found by JavaBeans introspection on the bean's class; the descriptor is
 * cached after its first lookup and dropped by setBean when the bean is replaced. Changes are
 * announced rather than detected: setBean, fireChange and setValue compute old and new values and
 * fire them as the inherited value event.
 */
package com.valtano.gui.model;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.osgi.util.NLS;

/**
 * Adapts a single named property of the bean held by a value holder. The
 * property is read through its getter, found by introspection.
 */
public class PropertyAdapter extends ValueModelBase {

    /**
     * Holds the bean whose property is adapted.
     */
    private final ValueHolder _beanValueModel;
    /**
     * Name of the adapted property
     */
    private final String _propertyName;
    /**
     * The cached property descriptor that is used for subsequent calls.
     */
    private PropertyDescriptor _cachedPropertyDescriptor;

    public PropertyAdapter(ValueHolder beanValueModel, String propertyName) {
        _beanValueModel = beanValueModel;
        _propertyName = propertyName;
    }

    @Override
    public Object getValue() {
        Object bean = getBean();
        // A missing bean yields null without any lookup; otherwise the descriptor is found from
        // this bean's class on the first call and cached.
        return bean == null ? null : getValue(bean, getPropertyDescriptor(bean));
    }

    @Override
    public void setValue(Object newValue) {
        Object bean = getBean();
        if (bean != null) {
            // Fires from the property's current value to newValue only when a bean is held; with
            // none the call has no effect.
            fireValueChange(getValue(), newValue);
        }
    }

    private Object getValue(Object bean, PropertyDescriptor propertyDescriptor) {
        if (bean == null) {
            return null;
        }
        Method getter = propertyDescriptor.getReadMethod();
        // A write-only property has no getter, so reading it throws with the PropertyCannotBeRead
        // message.
        if (getter == null) {
            throw new UnsupportedOperationException(
                    NLS.bind(Messages.PropertyCannotBeRead, propertyDescriptor.getName()));
        }
        try {
            return getter.invoke(bean);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Force the change for the property. This is required when the bean fires a
     * change without naming a property.
     */
    public void fireChange() {
        Object currentBean = getBean();
        Object newValue;
        if (currentBean == null) {
            newValue = null;
        } else {
            PropertyDescriptor propertyDescriptor = getPropertyDescriptor(currentBean);
            boolean isWriteOnly = propertyDescriptor.getReadMethod() == null;
            newValue = isWriteOnly ? null : getValue(currentBean, propertyDescriptor);
        }
        // The old value is passed as null, so the event goes out even when the value is unchanged,
        // since PropertyChangeSupport suppresses only equal non-null pairs.
        fireValueChange(null, newValue);
    }

    public void setBean(Object oldBean, Object newBean) {
        Object oldValue;
        if (oldBean == null) {
            oldValue = null;
        } else {
            PropertyDescriptor propertyDescriptor = getPropertyDescriptor(oldBean);
            boolean isWriteOnly = propertyDescriptor.getReadMethod() == null;
            oldValue = isWriteOnly ? null : getValue(oldBean, propertyDescriptor);
        }
        // Cleared between the two lookups so the new bean's class is introspected: an old bean of
        // class A and a new one of class B each get their own descriptor.
        _cachedPropertyDescriptor = null;
        Object newValue;
        if (newBean == null) {
            newValue = null;
        } else {
            PropertyDescriptor propertyDescriptor = getPropertyDescriptor(newBean);
            boolean isWriteOnly = propertyDescriptor.getReadMethod() == null;
            newValue = isWriteOnly ? null : getValue(newBean, propertyDescriptor);
        }
        fireValueChange(oldValue, newValue);
    }

    private Object getBean() {
        return _beanValueModel.getValue();
    }

    public PropertyDescriptor getPropertyDescriptor(Object bean) {
        // Once filled the cache ignores the bean argument, so a bean of another class reuses the
        // stored descriptor until setBean clears it.
        if (_cachedPropertyDescriptor == null) {
            _cachedPropertyDescriptor = getPropertyDescriptor(bean, _propertyName);
        }
        return _cachedPropertyDescriptor;
    }

    private PropertyDescriptor getPropertyDescriptor(Object bean, String propertyName) {
        try {
            BeanInfo info = Introspector.getBeanInfo(bean.getClass());
            PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
            for (int i = 0; i < descriptors.length; i++) {
                if (propertyName.equals(descriptors[i].getName())) {
                    return descriptors[i];
                }
            }
        } catch (IntrospectionException e) {
            throw new RuntimeException(e);
        }

        // Reached when no descriptor has exactly this name, including a case mismatch such as
        // "Name" against "name".
        throw new RuntimeException(NLS.bind(Messages.BeanPropertyNotFound, propertyName, bean));
    }
}
