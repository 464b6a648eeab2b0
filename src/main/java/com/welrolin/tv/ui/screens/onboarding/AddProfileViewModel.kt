/*
 * Exposes the save progress as Compose state that the screen reads, and only this class can change
 * it. A call to save runs one coroutine that builds the entity, inserts it to get its id, and then
 * asks the content repository to refresh that stored copy. The outcome sets the state, and the
 * caller's onDone callback runs only after a successful refresh.
 */
package com.welrolin.tv.ui.screens.onboarding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.data.repo.ContentRepository
import com.welrolin.tv.data.repo.ProfileRepository
import com.welrolin.tv.data.repo.RefreshResult
import com.welrolin.tv.data.xtream.XtreamClient

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives the add-profile save flow: stores the new profile, loads its content, and deletes
 * the profile again if loading fails or is cancelled. Repeated saves are ignored while one
 * is in flight.
 */
@HiltViewModel
class AddProfileViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val contentRepository: ContentRepository,
) : ViewModel() {

    var state: AddProfileUiState by mutableStateOf(AddProfileUiState.Editing)
        private set

    fun save(
        type: ProfileType,
        name: String,
        source: String,
        username: String?,
        password: String?,
        onDone: () -> Unit,
    ) {
        // Only Working blocks a new call, so the user can retry from Editing or from Error.
        if (state == AddProfileUiState.Working) return
        viewModelScope.launch {
            state = AddProfileUiState.Working
            try {
                // Only an M3U URL is trimmed, and the file source is kept exactly as given. Xtream
                // credentials are trimmed when present and stay null when absent.
                val entity = when (type) {
                    ProfileType.M3U_URL -> ProfileEntity(
                        name = name, type = type, source = source.trim(),
                    )
                    ProfileType.M3U_FILE -> ProfileEntity(
                        name = name, type = type, source = source,
                    )
                    ProfileType.XTREAM -> ProfileEntity(
                        name = name, type = type, source = XtreamClient.normalizeServer(source),
                        username = username?.trim(), password = password?.trim(),
                    )
                }
                val id = profileRepository.addProfile(entity)
                // The copy carries the stored id, so the refresh and any later delete act on the
                // row that was just inserted.
                val added = entity.copy(id = id)

                try {
                    when (val result = contentRepository.refresh(added)) {
                        is RefreshResult.Success -> {
                            // The state returns to Editing before onDone, so the form can be used
                            // again if it is shown later.
                            state = AddProfileUiState.Editing
                            onDone()
                        }
                        is RefreshResult.Failure -> {
                            // The failed profile is removed before the error is shown, so no
                            // profile is kept without loaded content.
                            profileRepository.deleteProfile(added)
                            state = AddProfileUiState.Error(result.message)
                        }
                    }
                } catch (e: CancellationException) {
                    // Remove the half-saved profile even while the scope is being cancelled.
                    withContext(NonCancellable) {
                        profileRepository.deleteProfile(added)
                    }
                    // Rethrowing keeps the cancellation moving up to the outer handler and the
                    // scope.
                    throw e
                }
            } catch (e: CancellationException) {
                // CancellationException is an Exception, so it has to be caught first. Otherwise a
                // cancelled save would fall into the next branch and show an error state.
                throw e
            } catch (e: Exception) {
                // Any other failure is shown to the user.
                state = AddProfileUiState.Error(e.message ?: "Failed to add profile")
            }
        }
    }
}
