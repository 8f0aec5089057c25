// Stand-in for Firebase's component container (firebase-components, not served): what a component's factory
// reads its dependencies from. a(type) gives the instance of that type, or null when there is none.
package com.google.firebase.components;

public interface ComponentContainer {

   <T> T a(Class<T> type);
}
