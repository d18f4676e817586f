/*
 * Immutable value that pairs a response status with how long to wait before the next request, with
 * value equality over both fields.
 */
package app.backend;

import errors.ErrorLog;

public final class BackendResponse {
   public final ResponseStatus status;
   public final long nextRequestWaitMillis;

   public BackendResponse(ResponseStatus status, long nextRequestWaitMillis) {
      // A null status is rejected here, so equals and hashCode can dereference status without
      // checks.
      if (status == null) {
         ErrorLog.fail("Null status");
         throw null;
      } else {
         this.status = status;
         this.nextRequestWaitMillis = nextRequestWaitMillis;
      }
   }

   @Override
   public final boolean equals(Object o) {
      if (o == this) {
         return true;
      } else {
         if (o instanceof BackendResponse) {
            BackendResponse that = (BackendResponse)o;
            if (this.status.equals(that.status) && this.nextRequestWaitMillis == that.nextRequestWaitMillis) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public final int hashCode() {
      int h = 1;
      h *= 1000003;
      h ^= this.status.hashCode();
      h *= 1000003;
      // The long is folded to an int by XOR of its high and low halves, as Long.hashCode does; for
      // example 5000 gives 0 ^ 5000 = 5000.
      long v = this.nextRequestWaitMillis;
      return h ^ (int)(v >>> 32 ^ v);
   }

   @Override
   public final String toString() {
      return "BackendResponse{status=" + this.status + ", nextRequestWaitMillis=" + this.nextRequestWaitMillis + "}";
   }
}
