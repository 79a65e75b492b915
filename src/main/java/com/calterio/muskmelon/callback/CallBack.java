package com.calterio.muskmelon.callback;

import com.calterio.muskmelon.exception.ApiException;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives one request's result on the main thread. The type argument of the subclass decides
 * what onSuccess gets: String the raw body; any other type the envelope's parsed data, which may
 * be null.
 */
public abstract class CallBack<T> {

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);

    /**
     * T as bound by the subclasses, e.g. LoginAccountModel for
     * {@code new SimpleCallBack<LoginAccountModel>(){}}; Object when it cannot be read.
     */
    public Type getType() {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> cls = getClass();
        // Walks up from the concrete class to CallBack, recording what each superclass type
        // variable was bound to.
        while (cls != CallBack.class) {
            Class<?> superClass = cls.getSuperclass();
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = superClass.getTypeParameters();
                for (int i = 0; i < args.length; i++) {
                    Type arg = args[i];
                    // An argument that is itself a variable bound lower down takes that binding.
                    // For example, with X extends SimpleCallBack<LoginAccountModel>, the first
                    // step binds SimpleCallBack's T to LoginAccountModel. The second step then
                    // binds CallBack's T to LoginAccountModel too.
                    bindings.put(vars[i], bindings.containsKey(arg) ? bindings.get(arg) : arg);
                }
            }
            cls = superClass;
        }
        Type type = bindings.get(CallBack.class.getTypeParameters()[0]);
        // A type variable left unbound, or a wildcard, falls back to Object.
        if (type instanceof Class || type instanceof ParameterizedType || type instanceof GenericArrayType) {
            return type;
        }
        return Object.class;
    }
}
