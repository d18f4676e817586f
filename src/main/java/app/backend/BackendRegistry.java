/*
 * Caches transport backends by name and builds each one at most once, under the instance lock. On
 * a cache miss getBackend asks the factory finder for a factory and builds a CreationContext from
 * the context and two clocks held in creationParams. It then stores the result. An unknown name
 * yields null and is not cached, so the lookup runs again on the next call.
 */
package app.backend;

import app.camera2.Delegate;
import app.camera2.SmoothingState;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import app.dispatch.ConsumerCallback;

import java.util.HashMap;

public final class BackendRegistry {
   public final HashMap backends;
   public final Delegate factoryFinder;
   public final SmoothingState creationParams;

   public BackendRegistry(Context applicationContext, SmoothingState creationParams) {
      Delegate finder = new Delegate(applicationContext);
      this.backends = new HashMap();
      this.factoryFinder = finder;
      this.creationParams = creationParams;
   }

   /**
    * Synchronized, so two callers asking for the same name cannot both create and store a backend.
    */
   public final synchronized TransportBackend getBackend(String backendName) {
      if (this.backends.containsKey(backendName)) {
         return (TransportBackend)this.backends.get(backendName);
      } else {
         CctBackendFactory factory = this.factoryFinder.findBackendFactory(backendName);
         if (factory == null) {
            return null;
         } else {
            SmoothingState params = this.creationParams;
            Context applicationContext = (Context)params.first;
            ConsumerCallback wallClock = (ConsumerCallback)params.second;
            ConsumerCallback monotonicClock = (ConsumerCallback)params.third;
            TransportBackend result = factory.create(new CreationContext(applicationContext, wallClock, monotonicClock, backendName));
            this.backends.put(backendName, result);
            return result;
         }
      }
   }
}
