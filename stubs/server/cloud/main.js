// Stand-in for the hosted backend's cloud code (not reachable here): the cloud functions the app
// calls (ActivityScanBarcode -> saveMemberData, MainActivity -> optOut) and the live result notice
// that ResultDataService listens for.
const master = { useMasterKey: true };

// Links the user to the lab ID on the slip (MemberData.ref_id). Another user's code is an error; a
// code without LabResults yet is linked all the same and comes back without LabResults.
Parse.Cloud.define('saveMemberData', async req => {
    const code = String(req.params.lab_id || '').trim();
    const user = Parse.User.createWithoutData(req.params.user_id);
    let member = await new Parse.Query('MemberData').equalTo('ref_id', code).first(master);
    if (member && member.get('user_id').id !== user.id) {
        throw new Parse.Error(Parse.Error.DUPLICATE_VALUE, 'Lab ID ' + code + ' is already used by another account.');
    }
    const results = await new Parse.Query('LabResults').equalTo('ref_id', code)
        .include(['laboratory', 'scientist', 'pathologist']).first(master);
    if (!member) {
        member = new Parse.Object('MemberData', { user_id: user, ref_id: code, lab_id: results ? results.get('lab_id') : code });
        if (results) member.set('LabResults', results);
        await member.save(null, master);
    }
    if (!results) return { MemberData: [member], LabStudies: [] };
    const studies = await new Parse.Query('LabStudies').equalTo('lab_id', results.get('lab_id'))
        .include(['ref_range', 'type']).find(master);
    return { MemberData: [member], LabStudies: studies, LabResults: results };
});

// Records the user's reason for leaving.
Parse.Cloud.define('optOut', async req => {
    const user = await new Parse.Query(Parse.User).get(req.params.user_id, master);
    await user.save({ optOutMessage: req.params.message }, master);
    return 'Opted out';
});

// Results saved for a lab ID: link the holders' MemberData rows to them and tell each holder's
// sockets (index.js puts a socket in its user's room on "login user").
Parse.Cloud.afterSave('LabResults', async req => {
    const results = req.object;
    const members = await Parse.Query.or(
        new Parse.Query('MemberData').equalTo('ref_id', results.get('ref_id')),
        new Parse.Query('MemberData').equalTo('lab_id', results.get('lab_id'))).find(master);
    for (const member of members) {
        if (!member.get('LabResults')) {
            await member.save({ LabResults: results, lab_id: results.get('lab_id') }, master);
        }
        global.io.to(member.get('user_id').id).emit('notification',
            { alert: 'Your results for lab ID ' + member.get('ref_id') + ' are now available.' });
    }
});
