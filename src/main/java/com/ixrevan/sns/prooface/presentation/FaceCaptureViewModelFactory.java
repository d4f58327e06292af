/*
 * Creates the face capture view model with the face detector, Gson, HTTP client, session, token
 * provider and repositories taken from one shared service locator. The saved-state handle supplies
 * the id doc set type for the network client, and the session supplies the flow name.
 */
package com.ixrevan.sns.prooface.presentation;

import android.os.Bundle;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.ixrevan.sns.core.ServiceLocator;
import com.ixrevan.sns.core.data.model.IdentityType;
import com.ixrevan.sns.core.domain.SendLogUseCase;
import com.ixrevan.sns.prooface.network.FaceLivenessRepository;
import com.ixrevan.sns.prooface.network.FaceNetworkClient;

public final class FaceCaptureViewModelFactory extends AbstractSavedStateViewModelFactory {
    public final ServiceLocator serviceLocator;

    /**
     * The bundle holds default arguments that seed the SavedStateHandle passed to create.
     */
    public FaceCaptureViewModelFactory(SavedStateRegistryOwner savedStateRegistryOwner, ServiceLocator serviceLocator, Bundle bundle) {
        super(savedStateRegistryOwner, bundle);
        this.serviceLocator = serviceLocator;
    }

    @Override
    public <T extends ViewModel> T create(String key, Class<T> modelClass, SavedStateHandle handle) {
        // Holds the handle value so the null check and fallback read it only once.
        String idDocSetType;
        DetectionRequestHub viewModel = new DetectionRequestHub(this.serviceLocator.getFaceDetector(),
                this.serviceLocator.getGson(), new FaceLivenessRepository(),
                new FaceNetworkClient(this.serviceLocator.getOkHttpClient(),
                        // Falls back to the selfie type when no id doc set type was passed
                        (idDocSetType = (String) handle.get("EXTRA_ID_DOC_SET_TYPE")) == null
                                ? IdentityType.Companion.getSelfie()
                                : idDocSetType,
                        this.serviceLocator.getSession(), this.serviceLocator.getGson(),
                        this.serviceLocator.getTokenProvider()),
                this.serviceLocator.getSettingsRepository(),
                this.serviceLocator.getCommonRepository(),
                this.serviceLocator.getSession().getFlowName(), new SendLogUseCase(this.serviceLocator));
        // The unchecked cast succeeds only when the requested type is DetectionRequestHub or a
        // supertype of it.
        return (T) viewModel;
    }
}
