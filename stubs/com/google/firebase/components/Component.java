// Stand-in for Firebase's component (obfuscated members, with its builder b; firebase-components, not
// served): a type, the dependencies it needs and the factory that makes it. create runs the factory against a
// container once the container supplies every dependency.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

public final class Component<T> {

   private final Class<T> type;
   private final List<Dependency> dependencies;
   private final ComponentFactory<T> factory;

   private Component(Class<T> type, List<Dependency> dependencies, ComponentFactory<T> factory) {
      this.type = type;
      this.dependencies = dependencies;
      this.factory = factory;
   }

   /** A component that gives the value itself, with no dependencies. */
   public static <T> Component<T> h(T value, Class<T> type) {
      return i(type).f(container -> value).d();
   }

   public static <T> b<T> i(Class<T> type) {
      return new b<>(type);
   }

   public T create(ComponentContainer container) {
      for(Dependency dependency : this.dependencies) {
         if(container.a(dependency.type) == null) {
            throw new IllegalStateException(this.type.getName() + " needs " + dependency.type.getName());
         }
      }
      return this.factory.create(container);
   }

   public static final class b<T> {

      private final Class<T> type;
      private final List<Dependency> dependencies = new ArrayList<>();
      private ComponentFactory<T> factory;

      private b(Class<T> type) {
         this.type = type;
      }

      public b<T> b(Dependency dependency) {
         this.dependencies.add(dependency);
         return this;
      }

      public b<T> f(ComponentFactory<T> factory) {
         this.factory = factory;
         return this;
      }

      public Component<T> d() {
         return new Component<>(this.type, new ArrayList<>(this.dependencies), this.factory);
      }
   }
}
