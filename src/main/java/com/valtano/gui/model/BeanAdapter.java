package com.valtano.gui.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to create a {@link PropertyAdapter} for a property on the bean. The
 * property adapters are created on demand and are accessable via the
 * {@link #getPropertyAdapter(String)} method.
 *
 * In many cases the {@link PropertyAdapter} will be sufficient, however when the
 * bean supports property change listeners, this class should be used, in
 * order to listen for changes from the bean and forward these changes to the
 * {@link PropertyAdapter}.
 *
 */
public class BeanAdapter {
    /**
     * Holds the adapted bean. Replacing its value rewires the bean listener and refreshes every
     * property adapter.
     */
    private final ValueHolder _beanValueModel;

    /**
     * Map of the name of the property to the PropertyAdapter that is adapting
     * that property. These are created on demand at time of
     * {@link #getPropertyAdapter(String)}.
     */
    private final Map<String, PropertyAdapter> _propertyAdapters = new HashMap<String, PropertyAdapter>();
    private PropertyChangeListener _propertyChangeHandler;

    /**
     * When the bean of the BeanAdapter is set using a {@link PropertyChangeEvent}
     * , this value is used for the old value.
     */
    private Object _storedOldBean;

    private static final Class[] PCL_PARAMS = new Class[] { PropertyChangeListener.class };

    public BeanAdapter(ValueHolder beanValueModel) {
        _beanValueModel = beanValueModel;
        Object initialBean = getBean();
        observe(initialBean);
        // Kept because BeanChangeHandler needs the previous bean to unhook its listener and
        // compute the old property values.
        _storedOldBean = initialBean;

        _beanValueModel.addValueChangeListener(new BeanChangeHandler());
    }

    /**
     * Get the {@link PropertyAdapter} for the given property name.
     *
     * @param propertyName property name of the bean
     * @return PropertyAdapter for the named property.
     */
    public PropertyAdapter getPropertyAdapter(final String propertyName) {
        // One adapter is kept per property name, so repeated calls return the same instance and
        // its listeners.
        return _propertyAdapters.computeIfAbsent(propertyName,
                name -> new PropertyAdapter(_beanValueModel, name));
    }

    /**
     * When the bean fires a property change all the {@link PropertyAdapter}s must
     * be forwarded the change.
     */
    private class PropertyChangeHandler implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            // A null property name in a bean event means that any property may have changed.
            if (propertyName == null) {
                forwardAllAdaptedValuesChanged();
            } else {
                // Only a property that has an adapter is forwarded; no adapter is made here.
                PropertyAdapter adapter = _propertyAdapters.get(propertyName);
                if (adapter != null) {
                    adapter.fireValueChange(evt.getOldValue(), evt.getNewValue());
                }
            }

        }
    }

    /**
     * When the bean itself changes all the {@link PropertyAdapter}s must be
     * adjusted accordingly.
     */
    private class BeanChangeHandler implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            // Falls back to the holder's current value when the event carries a null new value.
            Object newBean = evt.getNewValue() != null ? evt.getNewValue() : getBean();
            setBean(_storedOldBean, newBean);
            _storedOldBean = newBean;
        }
    }

    /**
     * Change the bean that the class adpats. Unobserve the old bean and watch for
     * changes on the the new bean. Forward all adapted values so that any
     * listeners of these values gets updated.
     *
     * @param oldBean the old bean
     * @param newBean the new bean
     */
    private void setBean(Object oldBean, Object newBean) {
        // The listener is removed from the old bean before it is added to the new one, so the
        // shared handler field is never overwritten while still attached.
        unObserve(oldBean);
        forwardAllAdaptedValuesChanged(oldBean, newBean);
        observe(newBean);
    }

    /**
     * For all the {@link PropertyAdapter}s tell them to reset their bean. Thus
     * allowing the property adapter to do the necessary fireing of value changes.
     * 
     * @param oldBean
     * @param newBean
     */
    private void forwardAllAdaptedValuesChanged(Object oldBean, Object newBean) {
        _propertyAdapters.forEach((name, adapter) -> adapter.setBean(oldBean, newBean));
    }

    /**
     * Forward any change of any kind to the {@link PropertyAdapter}s so that the
     * adapters fire appropriate value changes.
     */
    private void forwardAllAdaptedValuesChanged() {
        _propertyAdapters.forEach((name, adapter) -> adapter.fireChange());
    }

    private void observe(Object bean) {
        if (bean == null) {
            return;
        }
        // A new handler is made per bean. unObserve must remove it first, or the earlier handler
        // is left on the old bean.
        _propertyChangeHandler = new PropertyChangeHandler();
        invokePCLMethod(bean, "addPropertyChangeListener");
    }

    private void unObserve(Object bean) {
        if (bean == null || _propertyChangeHandler == null) {
            return;
        }
        invokePCLMethod(bean, "removePropertyChangeListener");
        _propertyChangeHandler = null;
    }

    private void invokePCLMethod(Object bean, String methodName) {
        try {
            Class<?> clazz = bean.getClass();
            // The bean needs a public add/removePropertyChangeListener(PropertyChangeListener)
            // method. Without it, NoSuchMethodException is rethrown as a RuntimeException.
            Method method = clazz.getMethod(methodName, PCL_PARAMS);
            method.invoke(bean, _propertyChangeHandler);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Object getBean() {
        return _beanValueModel.getValue();
    }
}
