/*
 * Value object for a validation result that names the use cases a feature requires and the feature
 * requiring them, with equality, hash and text over both fields.
 */
package app.feature;

import feature.Feature;
import kotlin.jvm.internal.Intrinsics;

public final class UseCaseMissing implements ValidationResult {
   public final String requiredUseCases;
   public final Feature featureRequiring;

   public UseCaseMissing(String requiredUseCases, Feature featureRequiring) {
      this.requiredUseCases = requiredUseCases;
      this.featureRequiring = featureRequiring;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof UseCaseMissing)) {
         return false;
      } else {
         UseCaseMissing that = (UseCaseMissing)other;
         if (!this.requiredUseCases.equals(that.requiredUseCases)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.featureRequiring, that.featureRequiring);
         }
      }
   }

   @Override
   public final int hashCode() {
      // Combines the field hashes as 31 times the first plus the second; for example, hashes 2 and
      // 5 give 67. featureRequiring must be non-null here, while equals accepts null.
      return this.requiredUseCases.hashCode() * 31 + this.featureRequiring.hashCode();
   }

   @Override
   public final String toString() {
      return "UseCaseMissing(requiredUseCases=" + this.requiredUseCases + ", featureRequiring=" + this.featureRequiring + ")";
   }
}
