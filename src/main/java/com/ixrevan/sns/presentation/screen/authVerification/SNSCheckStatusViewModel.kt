/*
 * A view model with no state beyond what SNSBaseViewModel provides.
 */
package com.ixrevan.sns.presentation.screen.authVerification

import com.ixrevan.sns.presentation.screen.base.SNSBaseViewModel

internal class SNSCheckStatusViewModel : SNSBaseViewModel()
