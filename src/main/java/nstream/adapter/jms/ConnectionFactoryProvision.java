/*
 * Builds a JMS ConnectionFactory from configuration properties by reflection. load reads the
 * implementation class from connectionFactoryClass and creates it with its no-arg constructor. It
 * then turns each other string property into a call to the setter named after it, converting the
 * text to the setter's parameter type. The instance is stored in value only after every setter has
 * succeeded, so a failed load leaves the provision empty and it can be loaded again. unload drops
 * the reference without closing anything.
 */
package nstream.adapter.jms;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.jms.ConnectionFactory;

import nstream.adapter.common.provision.Provision;

/**
 * Mostly generic javax.jms.ConnectionFactory provision. On {@link #load(Properties)},
 * values under specially-named properties are searched according to "property to setter method"
 * conventions and used to initialize invariant internal state. {@link #unload()} simply
 * discards the API instance.
 *
 * Expected Config Properties
 *   - connectionFactoryClass: fully-qualified class name, assumed to implement ConnectionFactory and declare a no-arg constructor
 *   - [other]: passed to the factory's matching single-argument setter (String, int, long or boolean)
 */
public class ConnectionFactoryProvision implements Provision<ConnectionFactory> {

    /**
     * Null until a load completes and again after unload; a non-null value is what marks the
     * provision as loaded.
     */
    private ConnectionFactory value;

    @Override
    public ConnectionFactory value() {
        return value;
    }

    public void load(Properties properties) {
        // A second load without an intervening unload throws and keeps the first factory.
        if (value != null) {
            throw new IllegalStateException("ConnectionFactoryProvision already loaded");
        }
        Class<? extends ConnectionFactory> clazz = loadConnectionFactoryClass(properties);
        ConnectionFactory target = initConnectionFactory(clazz);
        loadConnectionFactory(target, clazz, properties);
        value = target;
    }

    private Class<? extends ConnectionFactory> loadConnectionFactoryClass(Properties properties) {
        final String className = properties.getProperty("connectionFactoryClass");
        if (className == null) {
            throw new IllegalArgumentException("connectionFactoryClass property not specified");
        }
        try {
            // Class.forName resolves the name with this class's loader and initializes the class.
            return (Class<? extends ConnectionFactory>) Class.forName(className);
        } catch (ClassNotFoundException | ClassCastException exception) {
            throw new IllegalArgumentException("connectionFactoryClass not found: " + className, exception);
        }
    }

    private ConnectionFactory initConnectionFactory(Class<? extends ConnectionFactory> clazz) {
        try {
            // Every reflective failure is wrapped as an IllegalArgumentException, including a
            // non-public constructor or an exception thrown by the constructor itself.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException exception) {
            throw new IllegalArgumentException(clazz.getName() + " does not have a no-arg constructor", exception);
        }
    }

    private void loadConnectionFactory(ConnectionFactory target,
                                       Class<? extends ConnectionFactory> clazz,
                                       Properties properties) {
        try {
            // stringPropertyNames has no defined order, so setters run in an unspecified order.
            // One property without a matching setter aborts the whole load.
            for (String propertyName : properties.stringPropertyNames()) {
                // This key selected the class, so it is not applied through a setter.
                if ("connectionFactoryClass".equals(propertyName)) {
                    continue;
                }
                Method method = findPropertySetterMethod(clazz, propertyName);
                if (method == null) {
                    throw new IllegalArgumentException("Setter method not found for property: " + propertyName);
                }
                loadProperty(target, method, properties.getProperty(propertyName));
            }
        } catch (IllegalAccessException |
                 InvocationTargetException |
                 IllegalArgumentException |
                 UnsupportedOperationException exception) {
            // NumberFormatException is an IllegalArgumentException, so a non-numeric value for an
            // int or long setter is rewrapped here together with the setter-not-found case.
            throw new IllegalArgumentException("ConnectionFactoryProvision failed setting properties for class: " +
                    clazz.getName(), exception);
        }
    }

    private Method findPropertySetterMethod(Class<? extends ConnectionFactory> clazz, String propertyName) {
        // For example, brokerURL becomes setBrokerURL and port becomes setPort. An empty property
        // name makes charAt(0) throw StringIndexOutOfBoundsException, which the catch in
        // loadConnectionFactory does not wrap.
        final String setterName = "set" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
        // getMethods covers public methods, including inherited ones. The first method with the
        // right name and one parameter wins, and because the array order is unspecified, the
        // chosen overload is not fixed when several exist.
        for (Method method : clazz.getMethods()) {
            if (setterName.equals(method.getName()) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    private void loadProperty(ConnectionFactory target,
                              Method setter,
                              String value) throws IllegalAccessException, InvocationTargetException {
        final Class<?> type = setter.getParameterTypes()[0];
        // Only exact String, int, long and boolean parameters are handled, so boxed types such as
        // Integer are rejected. For example, "8080" on an int setter passes 8080, and any text
        // other than a case-insensitive "true" on a boolean setter passes false.
        if (type == String.class) {
            setter.invoke(target, value);
        } else if (type == int.class) {
            setter.invoke(target, Integer.parseInt(value));
        } else if (type == long.class) {
            setter.invoke(target, Long.parseLong(value));
        } else if (type == boolean.class) {
            setter.invoke(target, Boolean.parseBoolean(value));
        } else {
            throw new UnsupportedOperationException("Unsupported property type: " + type.getName());
        }
    }

    /**
     * Any later load is allowed after this, and it builds a fresh factory.
     */
    public void unload() {
        value = null;
    }

}
