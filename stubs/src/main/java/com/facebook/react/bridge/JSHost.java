// Stand-in for the JS side of React Native (no React Native class has this name); written for this project.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the JS side of one React context, for tests and the app's run command: it keeps the
 * native modules and view managers, calls {@code @ReactMethod}s by module and method name with
 * JS-like arguments, creates views, sets {@code @ReactProp}s, sends commands, and records (and
 * prints) the events native code sends to JS. Calls run on the caller's thread.
 *
 * <p>JS-like values: null, Boolean, Number, String, java.util.Map (a JS object), java.util.List
 * or Object[] (a JS array). Numbers inside maps and arrays arrive as Double, as from JS.
 */
public final class JSHost {
    private static final Object LOCK = new Object();

    private final ReactContext mContext;
    private final Map<String, NativeModule> mModules = new LinkedHashMap<String, NativeModule>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<String, ViewManager>();
    private final Map<Class<?>, Object> mJSModules = new HashMap<Class<?>, Object>();
    private final Map<View, ViewManager> mViews = new IdentityHashMap<View, ViewManager>();
    private final List<Event> mEvents = new ArrayList<Event>();
    private int mLastTag = 1;

    private JSHost(ReactContext context) {
        mContext = context;
    }

    /** The host of the manager's running context; throws if the instance has not started. */
    public static JSHost of(ReactInstanceManager manager) {
        ReactContext context = manager.getCurrentReactContext();
        if (context == null) {
            throw new IllegalStateException("The React instance is not running: start it with "
                    + "ReactRootView.startReactApplication or createReactContextInBackground");
        }
        return of(context);
    }

    /** The host of a context (a ThemedReactContext shares its application context's host). */
    public static JSHost of(ReactContext context) {
        if (context instanceof ThemedReactContext) {
            context = ((ThemedReactContext) context).getReactApplicationContext();
        }
        synchronized (LOCK) {
            if (context.mJSHost == null) {
                context.mJSHost = new JSHost(context);
            }
            return context.mJSHost;
        }
    }

    public ReactContext getContext() {
        return mContext;
    }

    // ---------------------------------------------------------------- registry

    /** Registers a module by getName(); two modules with one name are an error, as in RN. */
    public synchronized void addNativeModule(NativeModule module) {
        String name = module.getName();
        NativeModule old = mModules.get(name);
        if (old != null) {
            throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
                    + " tried to override " + old.getClass().getSimpleName() + " for module name " + name);
        }
        mModules.put(name, module);
    }

    /** Registers a view manager by getName() (a later one with the same name wins, as in RN). */
    public synchronized void addViewManager(ViewManager viewManager) {
        mViewManagers.put(viewManager.getName(), viewManager);
    }

    public synchronized NativeModule getModule(String name) {
        return mModules.get(name);
    }

    public synchronized ViewManager getViewManager(String name) {
        return mViewManagers.get(name);
    }

    public synchronized List<String> getModuleNames() {
        return new ArrayList<String>(mModules.keySet());
    }

    public synchronized List<String> getViewManagerNames() {
        return new ArrayList<String>(mViewManagers.keySet());
    }

    synchronized <T extends NativeModule> T nativeModule(Class<T> type) {
        for (NativeModule module : mModules.values()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- module calls

    /**
     * Calls {@code moduleName.methodName(jsArgs)} as JS would. jsArgs are the JS arguments only;
     * each Promise or Callback parameter gets a recording one, seen through the returned Reply.
     * An exception thrown by the method goes to the context's NativeModuleCallExceptionHandler,
     * or is rethrown when there is none. Wrong names or arguments throw IllegalArgumentException.
     */
    public Reply call(String moduleName, String methodName, Object... jsArgs) {
        if (jsArgs == null) {
            jsArgs = new Object[] {null};
        }
        NativeModule module = getModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module '" + moduleName + "'; modules: " + getModuleNames());
        }
        Method method = findReactMethod(module.getClass(), methodName);
        String what = moduleName + "." + methodName;
        Class<?>[] types = method.getParameterTypes();
        int jsCount = 0;
        for (Class<?> type : types) {
            if (type != Promise.class && type != Callback.class) {
                jsCount++;
            }
        }
        if (jsArgs.length != jsCount) {
            throw new IllegalArgumentException(what + " takes " + jsCount + " JS argument(s), got " + jsArgs.length);
        }
        Reply reply = new Reply(what);
        boolean async = false;
        Object[] args = new Object[types.length];
        int next = 0;
        int callbacks = 0;
        for (int i = 0; i < types.length; i++) {
            // React Native accepts a Promise only as the last parameter and rejects a method that
            // declares it elsewhere. This stub accepts a Promise in any position.
            if (types[i] == Promise.class) {
                args[i] = reply.new RecordingPromise();
                async = true;
            } else if (types[i] == Callback.class) {
                args[i] = reply.new RecordingCallback(callbacks++);
                async = true;
            } else {
                Object value = jsArgs[next++];
                if (value == null && types[i].isPrimitive()) {
                    throw new IllegalArgumentException(what + ": argument " + next + " is null, but "
                            + types[i] + " is expected");
                }
                args[i] = fromJS(value, types[i], what + " argument " + next);
            }
        }
        System.out.println("[RN call] " + what + describeArgs(jsArgs));
        try {
            method.setAccessible(true);
            Object result = method.invoke(module, args);
            // React Native ignores what a method that is not a blocking synchronous method
            // returns. This stub records the return value in the Reply.
            if (!async) {
                reply.returned(result);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            reply.threw(e.getCause());
            report(e.getCause());
        }
        return reply;
    }

    private static Method findReactMethod(Class<?> moduleClass, String name) {
        List<String> names = new ArrayList<String>();
        for (Method m : moduleClass.getDeclaredMethods()) {
            if (m.isAnnotationPresent(ReactMethod.class)) {
                // React Native refuses a module with two @ReactMethods of the same name. This stub
                // returns the first match found, and getDeclaredMethods gives no fixed order.
                if (m.getName().equals(name)) {
                    return m;
                }
                names.add(m.getName());
            }
        }
        throw new IllegalArgumentException("No @ReactMethod '" + name + "' in " + moduleClass.getName()
                + "; methods: " + names);
    }

    private void report(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        mContext.handleException(t instanceof Exception ? (Exception) t : new RuntimeException(t));
    }

    /** Converts a JS-like value to a parameter type, as the bridge does. */
    private static Object fromJS(Object value, Class<?> type, String what) {
        if (value == null) {
            return null;
        }
        if (type == Object.class) {
            return Arguments.toNative(value, true);
        }
        if ((type == boolean.class || type == Boolean.class) && value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            }
            if (type == double.class || type == Double.class) {
                return n.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return n.floatValue();
            }
            if (type == long.class || type == Long.class) {
                return n.longValue();
            }
        }
        if (type == String.class && value instanceof CharSequence) {
            return value.toString();
        }
        if (type.isAssignableFrom(WritableNativeMap.class)
                && (value instanceof Map || value instanceof ReadableMap)) {
            return Arguments.toNative(value, true);
        }
        if (type.isAssignableFrom(WritableNativeArray.class)
                && (value instanceof List || value instanceof Object[] || value instanceof ReadableArray)) {
            return Arguments.toNative(value, true);
        }
        throw new IllegalArgumentException(what + ": cannot pass " + value.getClass().getSimpleName()
                + " " + value + " as " + type.getSimpleName());
    }

    private static String describeArgs(Object[] args) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(Arguments.toPlain(args[i]));
        }
        return sb.append(')').toString();
    }

    // ---------------------------------------------------------------- views

    /**
     * Creates a view with the named manager through a ThemedReactContext over this context (its
     * base is the current activity, else the application), and gives it the next React tag as id.
     * Returns null if creation threw and the exception handler took the exception.
     */
    public View createView(String viewManagerName) {
        ViewManager manager = getViewManager(viewManagerName);
        if (manager == null) {
            throw new IllegalArgumentException("No view manager '" + viewManagerName + "'; managers: "
                    + getViewManagerNames());
        }
        if (!(mContext instanceof ReactApplicationContext)) {
            throw new IllegalStateException("Views need a ReactApplicationContext, not " + mContext);
        }
        Activity activity = mContext.getCurrentActivity();
        Context base = activity != null ? activity : mContext.getApplicationContext();
        ThemedReactContext themed = new ThemedReactContext((ReactApplicationContext) mContext, base);
        View view;
        try {
            view = manager.createView(themed);
        } catch (RuntimeException e) {
            mContext.handleException(e);
            return null;
        }
        int tag;
        synchronized (this) {
            tag = nextTag();
            mViews.put(view, manager);
        }
        view.setId(tag);
        System.out.println("[RN view] created " + viewManagerName + " #" + tag);
        return view;
    }

    /** JS view tags: 2, 3, ... skipping 11, 21, ... which RN keeps for root views. */
    private int nextTag() {
        mLastTag++;
        if (mLastTag % 10 == 1) {
            mLastTag++;
        }
        return mLastTag;
    }

    /** The view created here with that tag, or null. */
    public synchronized View findView(int tag) {
        for (View view : mViews.keySet()) {
            if (view.getId() == tag) {
                return view;
            }
        }
        return null;
    }

    private synchronized ViewManager managerOf(View view) {
        ViewManager manager = mViews.get(view);
        if (manager == null) {
            throw new IllegalArgumentException("View " + view + " was not created by this JSHost (or was dropped)");
        }
        return manager;
    }

    /**
     * Sets a JS prop: calls the manager's {@code @ReactProp(name = propName)} setter. A null
     * value gives a primitive parameter the annotation's default.
     */
    public void setProp(View view, String propName, Object value) {
        ViewManager manager = managerOf(view);
        Method setter = findPropSetter(manager.getClass(), propName);
        Class<?> type = setter.getParameterTypes()[1];
        Object arg;
        if (value == null && type.isPrimitive()) {
            arg = defaultFor(setter.getAnnotation(ReactProp.class), type);
        } else {
            arg = fromJS(value, type, manager.getName() + " prop '" + propName + "'");
        }
        System.out.println("[RN prop] #" + view.getId() + " " + propName + " = " + Arguments.toPlain(value));
        try {
            setter.setAccessible(true);
            setter.invoke(manager, view, arg);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            report(e.getCause());
        }
    }

    private static Method findPropSetter(Class<?> managerClass, String propName) {
        List<String> names = new ArrayList<String>();
        for (Class<?> c = managerClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                ReactProp prop = m.getAnnotation(ReactProp.class);
                if (prop != null && m.getParameterTypes().length == 2) {
                    if (prop.name().equals(propName)) {
                        return m;
                    }
                    names.add(prop.name());
                }
            }
        }
        throw new IllegalArgumentException("No @ReactProp '" + propName + "' in " + managerClass.getName()
                + "; props: " + names);
    }

    private static Object defaultFor(ReactProp prop, Class<?> type) {
        if (type == boolean.class) {
            return prop.defaultBoolean();
        }
        if (type == int.class) {
            return prop.defaultInt();
        }
        if (type == float.class) {
            return prop.defaultFloat();
        }
        if (type == double.class) {
            return prop.defaultDouble();
        }
        throw new IllegalArgumentException("No default for a " + type + " prop");
    }

    /**
     * Sends a view command by its name in the manager's getCommandsMap(): calls
     * receiveCommand(view, id, args as a ReadableArray).
     */
    @SuppressWarnings("unchecked")
    public void command(View view, String commandName, Object... args) {
        if (args == null) {
            args = new Object[] {null};
        }
        ViewManager manager = managerOf(view);
        Map<String, Integer> commands = manager.getCommandsMap();
        Integer id = commands == null ? null : commands.get(commandName);
        if (id == null) {
            throw new IllegalArgumentException("No command '" + commandName + "' in " + manager.getName()
                    + "; commands: " + (commands == null ? "[]" : commands.keySet()));
        }
        ReadableArray array = (ReadableArray) Arguments.toNative(args, true);
        System.out.println("[RN command] #" + view.getId() + " " + commandName + describeArgs(args));
        try {
            manager.receiveCommand(view, id, array);
        } catch (RuntimeException e) {
            mContext.handleException(e);
        }
    }

    /** Removes the view from its parent and lets the manager drop it. */
    @SuppressWarnings("unchecked")
    public void dropView(View view) {
        ViewManager manager = managerOf(view);
        synchronized (this) {
            mViews.remove(view);
        }
        System.out.println("[RN view] dropped #" + view.getId());
        try {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            manager.onDropViewInstance(view);
        } catch (RuntimeException e) {
            mContext.handleException(e);
        }
    }

    // ---------------------------------------------------------------- events

    @SuppressWarnings("unchecked")
    synchronized <T extends JavaScriptModule> T jsModule(final Class<T> jsInterface) {
        Object proxy = mJSModules.get(jsInterface);
        if (proxy == null) {
            proxy = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object self, Method method, Object[] args) {
                            return onJSModuleCall(jsInterface, self, method, args);
                        }
                    });
            mJSModules.put(jsInterface, proxy);
        }
        return (T) proxy;
    }

    private Object onJSModuleCall(Class<?> jsInterface, Object self, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) {
                return self == args[0];
            }
            if (name.equals("hashCode")) {
                return System.identityHashCode(self);
            }
            return "JS module " + jsInterface.getName();
        }
        if (name.equals("emit") && args != null && args.length == 2) {
            record((String) args[0], -1, args[1]);
        } else if (name.equals("receiveEvent") && args != null && args.length == 3) {
            record((String) args[1], ((Number) args[0]).intValue(), args[2]);
        } else {
            record(jsInterface.getSimpleName() + "." + name, -1, args == null ? null : Arrays.asList(args));
        }
        return null;
    }

    private void record(String name, int targetId, Object payload) {
        boolean registered = true;
        if (targetId >= 0) {
            View view = findView(targetId);
            ViewManager manager = view == null ? null : mViews.get(view);
            if (manager != null) {
                registered = hasEventType(manager.getExportedCustomBubblingEventTypeConstants(), name)
                        || hasEventType(manager.getExportedCustomDirectEventTypeConstants(), name);
            }
        }
        Event event = new Event(name, targetId, Arguments.toPlain(payload), registered);
        synchronized (this) {
            mEvents.add(event);
        }
        System.out.println("[RN event] " + event);
    }

    private static boolean hasEventType(Map<String, Object> constants, String name) {
        return constants != null && constants.containsKey(name);
    }

    /** All events so far, oldest first. */
    public synchronized List<Event> events() {
        return new ArrayList<Event>(mEvents);
    }

    /** The events with that name, oldest first. */
    public synchronized List<Event> events(String name) {
        List<Event> result = new ArrayList<Event>();
        for (Event event : mEvents) {
            if (event.getName().equals(name)) {
                result.add(event);
            }
        }
        return result;
    }

    public synchronized void clearEvents() {
        mEvents.clear();
    }

    /** One call from native code to JS: a device event (target -1) or a view event. */
    public static final class Event {
        private final String mName;
        private final int mTargetId;
        private final Object mPayload;
        private final boolean mRegistered;

        Event(String name, int targetId, Object payload, boolean registered) {
            mName = name;
            mTargetId = targetId;
            mPayload = payload;
            mRegistered = registered;
        }

        public String getName() {
            return mName;
        }

        /** The React tag (view id) of the target view, or -1 for a device event. */
        public int getTargetId() {
            return mTargetId;
        }

        /** The payload as plain values (Map, List, ...), or null. */
        public Object getPayload() {
            return mPayload;
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> getPayloadMap() {
            return mPayload instanceof Map ? (Map<String, Object>) mPayload : null;
        }

        /**
         * False for a view event whose name the view's manager does not export in its
         * bubbling/direct event constants: RN's JS would throw "Unsupported top level event type".
         */
        public boolean isRegistered() {
            return mRegistered;
        }

        @Override
        public String toString() {
            return mName + (mTargetId >= 0 ? " @" + mTargetId : "") + " " + mPayload
                    + (mRegistered ? "" : " (not in the manager's exported event types: JS would reject it)");
        }
    }

    // ---------------------------------------------------------------- replies

    /**
     * What a module method gave back: a promise's resolve/reject, a callback's arguments, or a
     * plain return value. It may be settled later, from another thread.
     */
    public static final class Reply {
        private final String mWhat;
        private boolean mDone;
        private boolean mRejected;
        private Object mValue;
        private Object[] mArgs;
        private int mCallbackIndex = -1;
        private String mErrorCode;
        private String mErrorMessage;
        private Throwable mErrorThrowable;
        private Throwable mException;

        Reply(String what) {
            mWhat = what;
        }

        /** True once the promise settled, a callback was invoked, or a method without either returned. */
        public synchronized boolean isDone() {
            return mDone;
        }

        public synchronized boolean isResolved() {
            return mDone && !mRejected;
        }

        public synchronized boolean isRejected() {
            return mRejected;
        }

        /** The resolve value or return value as given, or the callback's arguments (Object[]). */
        public synchronized Object getValue() {
            return mArgs != null ? mArgs.clone() : mValue;
        }

        /** getValue() with ReadableMap/ReadableArray as HashMap/ArrayList (callback: a List). */
        public synchronized Object getPlainValue() {
            return mArgs != null ? getArgs() : Arguments.toPlain(mValue);
        }

        /** The plain value if it is a map; for a callback, its first argument if that is a map. */
        @SuppressWarnings("unchecked")
        public synchronized Map<String, Object> getMap() {
            Object plain = mArgs == null ? Arguments.toPlain(mValue)
                    : mArgs.length > 0 ? Arguments.toPlain(mArgs[0]) : null;
            return plain instanceof Map ? (Map<String, Object>) plain : null;
        }

        /** The invoked callback's arguments as plain values, or null. */
        @SuppressWarnings("unchecked")
        public synchronized List<Object> getArgs() {
            return mArgs == null ? null : (List<Object>) Arguments.toPlain(mArgs);
        }

        /** Which Callback parameter was invoked (0 = the first), or -1. */
        public synchronized int getCallbackIndex() {
            return mCallbackIndex;
        }

        /** For a reject: {code, message} as JS sees them; else null. */
        public synchronized Map<String, Object> getError() {
            if (!mRejected) {
                return null;
            }
            Map<String, Object> error = new HashMap<String, Object>();
            error.put("code", mErrorCode);
            error.put("message", mErrorMessage);
            return error;
        }

        public synchronized String getErrorCode() {
            return mErrorCode;
        }

        public synchronized String getErrorMessage() {
            return mErrorMessage;
        }

        public synchronized Throwable getErrorThrowable() {
            return mErrorThrowable;
        }

        /** What the method threw (then passed to the exception handler), or null. */
        public synchronized Throwable getException() {
            return mException;
        }

        synchronized void returned(Object value) {
            mDone = true;
            mValue = value;
        }

        synchronized void threw(Throwable t) {
            mException = t;
            System.out.println("[RN reply] " + mWhat + " threw " + t);
        }

        @Override
        public synchronized String toString() {
            if (!mDone) {
                return mWhat + ": pending" + (mException != null ? " (threw " + mException + ")" : "");
            }
            if (mRejected) {
                return mWhat + ": reject " + mErrorCode + " " + mErrorMessage;
            }
            if (mArgs != null) {
                return mWhat + ": callback#" + mCallbackIndex + " " + getArgs();
            }
            return mWhat + ": resolve " + Arguments.toPlain(mValue);
        }

        private void settled() {
            System.out.println("[RN reply] " + this);
        }

        final class RecordingPromise implements Promise {
            private boolean mSettled;

            private boolean settle() {
                synchronized (Reply.this) {
                    if (mSettled) {
                        System.out.println("[RN reply] " + mWhat + ": promise already settled; ignored");
                        return false;
                    }
                    mSettled = true;
                    mDone = true;
                    return true;
                }
            }

            @Override
            public void resolve(Object value) {
                if (settle()) {
                    synchronized (Reply.this) {
                        mValue = value;
                    }
                    settled();
                }
            }

            @Override
            public void reject(String code, String message) {
                reject(code, message, null);
            }

            @Override
            public void reject(String code, Throwable throwable) {
                reject(code, null, throwable);
            }

            @Override
            public void reject(Throwable throwable) {
                reject(null, null, throwable);
            }

            @Override
            public void reject(String code, String message, Throwable throwable) {
                if (settle()) {
                    synchronized (Reply.this) {
                        mRejected = true;
                        mErrorCode = code != null ? code : "EUNSPECIFIED";
                        mErrorMessage = message != null ? message
                                : throwable != null && throwable.getMessage() != null ? throwable.getMessage()
                                : "Error not specified.";
                        mErrorThrowable = throwable;
                    }
                    settled();
                }
            }
        }

        final class RecordingCallback implements Callback {
            private final int mIndex;
            private boolean mInvoked;

            RecordingCallback(int index) {
                mIndex = index;
            }

            @Override
            public void invoke(Object... args) {
                synchronized (Reply.this) {
                    if (mInvoked) {
                        throw new RuntimeException("Illegal callback invocation from native module. "
                                + "This callback type only permits a single invocation from native code.");
                    }
                    mInvoked = true;
                    if (mDone) {
                        System.out.println("[RN reply] " + mWhat + ": callback#" + mIndex
                                + " after the call was already answered; ignored by JS");
                        return;
                    }
                    mDone = true;
                    mCallbackIndex = mIndex;
                    mArgs = args == null ? new Object[] {null} : args.clone();
                }
                settled();
            }
        }
    }

    @Override
    public String toString() {
        return "JSHost(modules " + getModuleNames() + ", view managers " + getViewManagerNames() + ")";
    }
}
