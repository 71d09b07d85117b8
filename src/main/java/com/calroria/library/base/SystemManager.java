package com.calroria.library.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统对象的注册表：每个系统只有一个实例，代表它的每个名字（类或接口）都取到同一个对象。
 * MainApplication 在启动时用 {@link #register} 登记；没有登记的类第一次取用时按无参构造创建并缓存。
 */
public class SystemManager {

    private static final SystemManager INSTANCE = new SystemManager();

    private final Map<Class<?>, Object> systems = new HashMap<>();

    public static SystemManager getInstance() {
        return INSTANCE;
    }

    /**
     * 以 cls 这个名字登记 system；同一对象可以登记在多个名字下。
     */
    public synchronized <T> void register(Class<T> cls, T system) {
        systems.put(cls, system);
    }

    /**
     * 取 cls 名下的系统对象，从不返回 null。
     */
    public synchronized <T> T getSystem(Class<T> cls) {
        Object system = systems.get(cls);
        if (system == null) {
            try {
                system = cls.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(cls.getName() + " 没有登记", e);
            }
            systems.put(cls, system);
        }
        return cls.cast(system);
    }
}
