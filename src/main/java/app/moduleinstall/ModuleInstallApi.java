/*
 * Client entry point for installing the optional features that other APIs declare. installModules
 * validates its arguments and merges their features into one deduplicated, sorted request. It then
 * either finishes at once when nothing is requested, or builds a task API call that runs
 * InstallCallbackInvoker action 0 on the connected service client. The static API descriptor joins
 * the service name to its builder and client key.
 */
package app.moduleinstall;

import android.content.Context;

import app.camera3.Tasks;

import java.util.Arrays;

import apibuilder.PlaceInfoBuilder;

import apicall.TaskApiCallBuilder;

import com.google.android.gms.common.api.Api;

import apikey.ClientKeyFactory;

import binder.ModuleFeatures;

import common.Preconditions;

import com.google.android.gms.tasks.Task;

/**
 * Entry point for installing optional modules.
 */
public final class ModuleInstallApi extends clientapi.ApiBase {

    public ModuleInstallApi(Context context, Api api, clientapi.ApiSettings settings,
            clientapi.ApiOptions options) {
        super(context, api, settings, options);
    }

    /**
     * Requests installation of the optional features of the given APIs. Completes at once
     * when those APIs request no features.
     */
    public final Task installModules(clientapi.OptionalModuleApi... apis) {
        ModuleInstallRequest moduleInstallRequest;
        int apisSize = apis.length;
        // Rejects an empty argument list; the loop below rejects null elements before any request
        // is built.
        Preconditions.checkArgument("Please provide at least one OptionalModuleApi."
                + "", apisSize > 0);
        for (clientapi.OptionalModuleApi api : apis) {
            Preconditions.checkNotNull("Requested API must not be null.", api);
        }

        moduleInstallRequest = ModuleInstallRequest.fromModuleApis(Arrays.asList(
                apis), false);

        // If every API declares no optional features, a ready ModuleAvailabilityResponse(0, true)
        // is returned and the service is never contacted.
        if (moduleInstallRequest.features.isEmpty()) {
            return Tasks.forResult(
                    new moduleresult.ModuleAvailabilityResponse(0, true));
        }
        TaskApiCallBuilder builder = new TaskApiCallBuilder();
        // Lists the install feature as the one this call requires from the service.
        builder.features = new feature.Feature[]{ModuleFeatures.INSTALL_FEATURE};
        builder.methodKey = 27301;
        builder.autoResolve = false;
        builder.call = new InstallCallbackInvoker(this,
                moduleInstallRequest, 0);
        // Hands the built call to the base class, which returns the Task that the stub's
        // TaskCompletionSource later completes.
        return doRead(0, builder.build());

    }

    public static final Api API;

    static {
        ClientKeyFactory clientKey = new ClientKeyFactory(7);
        PlaceInfoBuilder builder = new PlaceInfoBuilder(3);
        API = new Api("ModuleInstall.API", builder, clientKey);
    }
}
