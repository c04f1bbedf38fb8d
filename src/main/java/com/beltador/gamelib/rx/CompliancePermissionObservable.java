/*
 * Turns one permission check, plus a request when one is needed, into a cold Observable that does
 * nothing until it is subscribed. On each path it emits a single Compliance and then completes. A
 * failed check passes its ret and msg on, and a held permission (response 1) ends at once with
 * granted set. Otherwise requestPermission runs with a rationale runnable, and its result code
 * decides granted.
 */
package com.beltador.gamelib.rx;

import android.text.TextUtils;

import com.beltador.gamelib.model.bean.request.Compliance;
import com.beltador.gamelib.permission.PermissionProcessor;
import com.beltador.gamelib.utils.rationale.Rationale;

import io.reactivex.Observable;

/**
 * One Compliance for a permission, as papersdk://api/permission/compliancerequest does it: granted
 * at once when held; ret -16 when the OS does not know it; otherwise the rationale (if any) is
 * shown while the system dialog is up and granted tells the outcome.
 */
public class CompliancePermissionObservable {

    public static Observable<Compliance> create(final String permission) {
        return Observable.create(emitter -> {
            final Compliance compliance = new Compliance(permission);
            PermissionProcessor.checkPermission(permission, result -> {
                // The SDK versions are copied before any branch, so every emitted Compliance
                // carries them.
                compliance.setAndroidTargetSdkVersion(result.getAndroidTargetSdkVersion());
                compliance.setAndroidOsSdkInt(result.getAndroidOsSdkInt());
                // A nonzero ret from the check is passed on unchanged, and granted keeps its
                // default.
                if (result.getRet() != 0) {
                    compliance.setRet(result.getRet());
                    compliance.setMsg(result.getMsg());
                    emitter.onNext(compliance);
                    emitter.onComplete();
                    return;
                }
                if (1 == result.getResponse()) {
                    compliance.setGranted(true);
                    emitter.onNext(compliance);
                    emitter.onComplete();
                    return;
                }
                // Permissions without rationale text get no rationale shown at all.
                Runnable showRationale = () -> {
                    String rationale = Rationale.getRationale(permission);
                    if (!TextUtils.isEmpty(rationale)) {
                        Rationale.show(rationale);
                    }
                };
                PermissionProcessor.requestPermission(0, permission, showRationale, code -> {
                    // Dismissed whatever the outcome, even when no rationale was shown.
                    Rationale.dismiss();
                    // Only code 0 counts as granted; -16 also sets ret and msg, while granted
                    // stays false.
                    compliance.setGranted(code == 0);
                    if (code == -16) {
                        compliance.setRet(-16);
                        compliance.setMsg(permission + " is not supported");
                    }
                    emitter.onNext(compliance);
                    emitter.onComplete();
                });
            });
        });
    }
}
