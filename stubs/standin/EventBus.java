// Stand-in for Forge's two event buses (MOD and FORGE): static handler methods registered by the
// launcher receive every posted event whose type matches their parameter.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class EventBus {
    public static final EventBus MOD = new EventBus();
    public static final EventBus FORGE = new EventBus();

    private final List<Method> listeners = new ArrayList<>();

    private EventBus() {
    }

    public void register(Method listener) {
        listeners.add(listener);
    }

    public <E> E post(E event) {
        // Handlers run in registration order; Forge's bus also sorts by priority.
        for (Method listener : listeners) {
            if (listener.getParameterTypes()[0].isInstance(event)) {
                try {
                    listener.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return event;
    }
}
