/*
 * Turns server error reports into typed driver exceptions. Failures collected from parallel calls
 * go through handleExceptions, and a single error string goes through handleExceptionFromErrorMsg.
 * Both look for text of the form "Code: <number>, ...: <text>", parse the number and pass number
 * and text to handleExceptionByErrorCode. That switch throws one exception class for each listed
 * code and a generic CalvivioException for any other non-zero code. A code of 0 is not dispatched,
 * so control returns to each caller's own fallback, and the class keeps no state apart from its
 * logger.
 */
package com.welrezo.calvivio.driver.exception;

import com.welrezo.calvivio.driver.exception.ap.APJobNotFinishException;
import com.welrezo.calvivio.driver.exception.ap.APJobNotFoundErrorException;
import com.welrezo.calvivio.driver.exception.ap.APJobResultsSavingErrorException;
import com.welrezo.calvivio.driver.exception.ap.APJobRunErrorException;
import com.welrezo.calvivio.driver.exception.ap.ApAnalyticalEngineInternalErrorException;
import com.welrezo.calvivio.driver.exception.ap.ApInputDataErrorException;
import com.welrezo.calvivio.driver.exception.ap.ApInvalidArgumentErrorException;
import com.welrezo.calvivio.driver.exception.ap.ApNetworkErrorException;
import com.welrezo.calvivio.driver.exception.ap.ApNotEnoughResourcesErrorException;
import com.welrezo.calvivio.driver.exception.ap.ApPermissionDeniedErrorException;
import com.welrezo.calvivio.driver.exception.ap.ApSingleDataTypeErrorException;
import com.welrezo.calvivio.driver.exception.ap.ApTimeoutErrorException;
import com.welrezo.calvivio.driver.exception.ap.ApUnimplementedErrorException;
import com.welrezo.calvivio.driver.exception.ap.ApUnknownErrorException;
import com.welrezo.calvivio.driver.exception.ap.ApVineyardErrorException;
import com.welrezo.calvivio.driver.exception.ap.ApWorkerResultsInconsistentErrorException;
import com.welrezo.calvivio.driver.exception.auth.AuthErrorException;
import com.welrezo.calvivio.driver.exception.auth.InvalidOperationException;
import com.welrezo.calvivio.driver.exception.auth.PasswordFrigileException;
import com.welrezo.calvivio.driver.exception.auth.RoleAlreadyExistsException;
import com.welrezo.calvivio.driver.exception.auth.RoleNotExistsException;
import com.welrezo.calvivio.driver.exception.auth.UnknownInfraNameException;
import com.welrezo.calvivio.driver.exception.auth.UserAlreadyExistsException;
import com.welrezo.calvivio.driver.exception.auth.UserNotExistsException;
import com.welrezo.calvivio.driver.exception.backuprestore.BackupErrorException;
import com.welrezo.calvivio.driver.exception.backuprestore.IDGeneratorErrorException;
import com.welrezo.calvivio.driver.exception.backuprestore.RestoreErrorException;
import com.welrezo.calvivio.driver.exception.bincode.BincodeErrorException;
import com.welrezo.calvivio.driver.exception.client.ConnectionTimeoutException;
import com.welrezo.calvivio.driver.exception.compiler.AliasNotFoundException;
import com.welrezo.calvivio.driver.exception.compiler.EdgeTypeNumNotMatchException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidArrayException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidAssignmentException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidCaseExpressionException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidFilterException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidFunctionNameException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidFunctionParamException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidGraphIdException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidHintException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidHostInformationException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidJSONException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidLabelException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidNodeIdException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidPlanException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidProcNameException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidPropertyExprException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidRaftAddressException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidRankParamException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidStatementException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidTimestampException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidUnionExprsException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidValueException;
import com.welrezo.calvivio.driver.exception.compiler.InvalidVarHopsException;
import com.welrezo.calvivio.driver.exception.compiler.LabelNumNotMatchException;
import com.welrezo.calvivio.driver.exception.compiler.OverFlowException;
import com.welrezo.calvivio.driver.exception.compiler.SyntaxErrorException;
import com.welrezo.calvivio.driver.exception.compiler.UnknownFunctionException;
import com.welrezo.calvivio.driver.exception.compiler.UnmatchedExprTypesException;
import com.welrezo.calvivio.driver.exception.compiler.UnsupportedArgumentException;
import com.welrezo.calvivio.driver.exception.compute.GrpcComputeErrorException;
import com.welrezo.calvivio.driver.exception.compute.GrpcStatusErrorException;
import com.welrezo.calvivio.driver.exception.compute.GrpcTransportErrorException;
import com.welrezo.calvivio.driver.exception.compute.InvalidDatasetException;
import com.welrezo.calvivio.driver.exception.compute.ParamNotFoundException;
import com.welrezo.calvivio.driver.exception.compute.QueryTimeoutException;
import com.welrezo.calvivio.driver.exception.compute.TokioMpscErrorException;
import com.welrezo.calvivio.driver.exception.compute.TokioOneShotErrorException;
import com.welrezo.calvivio.driver.exception.compute.TokioTaskJoinErrorException;
import com.welrezo.calvivio.driver.exception.ddl.AlterEdgeErrorException;
import com.welrezo.calvivio.driver.exception.ddl.AlterVertexErrorException;
import com.welrezo.calvivio.driver.exception.ddl.DDLActionConflictException;
import com.welrezo.calvivio.driver.exception.ddl.DDLCleanupErrorException;
import com.welrezo.calvivio.driver.exception.ddl.DDLCommitErrorException;
import com.welrezo.calvivio.driver.exception.ddl.DDLExceptionErrorException;
import com.welrezo.calvivio.driver.exception.ddl.DDLGraphDropErrorException;
import com.welrezo.calvivio.driver.exception.ddl.DDLIndexErrorException;
import com.welrezo.calvivio.driver.exception.ddl.DDLPrepareErrorException;
import com.welrezo.calvivio.driver.exception.ddl.DDLRollbackErrorException;
import com.welrezo.calvivio.driver.exception.ddl.InvalidFulltextIndexException;
import com.welrezo.calvivio.driver.exception.ddl.InvalidRebuildIndexException;
import com.welrezo.calvivio.driver.exception.dml.EdgeAlreadyExistException;
import com.welrezo.calvivio.driver.exception.dml.InsertBidirectionalEdgeErrorException;
import com.welrezo.calvivio.driver.exception.dml.VertexAlreadyExistException;
import com.welrezo.calvivio.driver.exception.dml.VertexHasEdgesException;
import com.welrezo.calvivio.driver.exception.dml.VertexNotFoundException;
import com.welrezo.calvivio.driver.exception.dml.VertexSetErrorException;
import com.welrezo.calvivio.driver.exception.job.CancelRunningJobErrorException;
import com.welrezo.calvivio.driver.exception.job.InvalidJobTypeException;
import com.welrezo.calvivio.driver.exception.job.JobNotFoundErrorException;
import com.welrezo.calvivio.driver.exception.job.JobRequestRuntimeErrorException;
import com.welrezo.calvivio.driver.exception.lockmanager.LockItemsErrorException;
import com.welrezo.calvivio.driver.exception.lockmanager.LockTimeOutErrorException;
import com.welrezo.calvivio.driver.exception.memoryengine.DirectionNotSupportedForTopologyCacheException;
import com.welrezo.calvivio.driver.exception.memoryengine.EdgeNotFoundException;
import com.welrezo.calvivio.driver.exception.memoryengine.InsertEdgeIntoTopoCacheFailException;
import com.welrezo.calvivio.driver.exception.memoryengine.InsertVertexIntoTopoCacheFailException;
import com.welrezo.calvivio.driver.exception.memoryengine.InvalidEdgeException;
import com.welrezo.calvivio.driver.exception.memoryengine.InvalidScanParamException;
import com.welrezo.calvivio.driver.exception.memoryengine.InvalidSchemaInfoException;
import com.welrezo.calvivio.driver.exception.memoryengine.MeRuntimeErrorException;
import com.welrezo.calvivio.driver.exception.memoryengine.OffsetNotSupportedForTopologyCacheException;
import com.welrezo.calvivio.driver.exception.memoryengine.PropertyCacheEntryNotExistException;
import com.welrezo.calvivio.driver.exception.memoryengine.PropertyCacheNotExistException;
import com.welrezo.calvivio.driver.exception.memoryengine.TopologyCacheNotExistException;
import com.welrezo.calvivio.driver.exception.meta.AlterPrimaryKeyErrorException;
import com.welrezo.calvivio.driver.exception.meta.DuplicatedIndexNameErrorException;
import com.welrezo.calvivio.driver.exception.meta.DuplicatedVertexTypeErrorException;
import com.welrezo.calvivio.driver.exception.meta.DuplicatedVertexTypePairErrorException;
import com.welrezo.calvivio.driver.exception.meta.EdgePrimaryKeyErrorException;
import com.welrezo.calvivio.driver.exception.meta.EdgeTypeAlreadyExistsErrorException;
import com.welrezo.calvivio.driver.exception.meta.EdgeTypeNotFoundErrorException;
import com.welrezo.calvivio.driver.exception.meta.EtcdErrorException;
import com.welrezo.calvivio.driver.exception.meta.FieldDefaultValueErrorException;
import com.welrezo.calvivio.driver.exception.meta.GenerateIdErrorException;
import com.welrezo.calvivio.driver.exception.meta.GraphAlreadyExistsErrorException;
import com.welrezo.calvivio.driver.exception.meta.GraphNotFoundException;
import com.welrezo.calvivio.driver.exception.meta.IndexAlreadyExistsErrorException;
import com.welrezo.calvivio.driver.exception.meta.IndexNotFoundErrorException;
import com.welrezo.calvivio.driver.exception.meta.InitializeErrorException;
import com.welrezo.calvivio.driver.exception.meta.InvalidLeaderException;
import com.welrezo.calvivio.driver.exception.meta.MetaStoreErrorException;
import com.welrezo.calvivio.driver.exception.meta.MultiplePrimaryKeysException;
import com.welrezo.calvivio.driver.exception.meta.NodeNotFoundException;
import com.welrezo.calvivio.driver.exception.meta.ObjectNameStartWithUnderlineErrorException;
import com.welrezo.calvivio.driver.exception.meta.PartitionInfoIncorrectException;
import com.welrezo.calvivio.driver.exception.meta.PartitionLeadersNotFoundException;
import com.welrezo.calvivio.driver.exception.meta.PrimaryKeyNotFoundException;
import com.welrezo.calvivio.driver.exception.meta.PrimaryKeySizeErrorException;
import com.welrezo.calvivio.driver.exception.meta.PropertyNotFoundErrorException;
import com.welrezo.calvivio.driver.exception.meta.ReferencedStatusErrorException;
import com.welrezo.calvivio.driver.exception.meta.VertexTypeAlreadyExistsErrorException;
import com.welrezo.calvivio.driver.exception.meta.VertexTypeNotFoundErrorException;
import com.welrezo.calvivio.driver.exception.meta.VertexTypePairAlreadyExistsErrorException;
import com.welrezo.calvivio.driver.exception.meta.VertexTypePairNotFoundErrorException;
import com.welrezo.calvivio.driver.exception.meta.VertexTypeReferencedErrorException;
import com.welrezo.calvivio.driver.exception.metaservice.ClusterNotFoundErrorException;
import com.welrezo.calvivio.driver.exception.metaservice.GenerateTsoRetryTooManyTimesErrorException;
import com.welrezo.calvivio.driver.exception.metaservice.IdPoolNotFoundErrorException;
import com.welrezo.calvivio.driver.exception.metaservice.InvalidRequestErrorException;
import com.welrezo.calvivio.driver.exception.metaservice.MetaRequestErrorException;
import com.welrezo.calvivio.driver.exception.metaservice.TsoKeyNotFoundErrorException;
import com.welrezo.calvivio.driver.exception.metaservice.UpdateMinReadTsErrorException;
import com.welrezo.calvivio.driver.exception.metrics.PrometheusGatherErrorException;
import com.welrezo.calvivio.driver.exception.mvcc.MergeModifyErrorException;
import com.welrezo.calvivio.driver.exception.mvcc.RollbackMvccErrorException;
import com.welrezo.calvivio.driver.exception.mvcc.TransactionNotCommittedException;
import com.welrezo.calvivio.driver.exception.mvcc.WriteConflictException;
import com.welrezo.calvivio.driver.exception.opensearch.OpenSearchErrorException;
import com.welrezo.calvivio.driver.exception.other.OtherErrorException;
import com.welrezo.calvivio.driver.exception.raft.RaftCommonErrorException;
import com.welrezo.calvivio.driver.exception.raft.RaftEvictNodeErrorException;
import com.welrezo.calvivio.driver.exception.raft.RaftNoFollowerNodeErrorException;
import com.welrezo.calvivio.driver.exception.raft.RaftNotLeaderErrorException;
import com.welrezo.calvivio.driver.exception.raft.RaftStorageErrorException;
import com.welrezo.calvivio.driver.exception.reserved.BadKeyException;
import com.welrezo.calvivio.driver.exception.reserved.ContextException;
import com.welrezo.calvivio.driver.exception.reserved.InternalErrorException;
import com.welrezo.calvivio.driver.exception.reserved.IoErrorException;
import com.welrezo.calvivio.driver.exception.reserved.MemoryQuotaExceededException;
import com.welrezo.calvivio.driver.exception.reserved.OverflowErrorException;
import com.welrezo.calvivio.driver.exception.reserved.PanicErrorException;
import com.welrezo.calvivio.driver.exception.reserved.StringParseErrorException;
import com.welrezo.calvivio.driver.exception.reserved.UnImplementException;
import com.welrezo.calvivio.driver.exception.reserved.UnReachableErrorException;
import com.welrezo.calvivio.driver.exception.reserved.UnknownErrorException;
import com.welrezo.calvivio.driver.exception.reserved.Utf8ErrorException;
import com.welrezo.calvivio.driver.exception.reserved.ValueTransformErrorException;
import com.welrezo.calvivio.driver.exception.reserved.ValueTypeErrorException;
import com.welrezo.calvivio.driver.exception.session.ContextTimeoutException;
import com.welrezo.calvivio.driver.exception.session.ContextUnavailableException;
import com.welrezo.calvivio.driver.exception.session.FailToCloseSessionException;
import com.welrezo.calvivio.driver.exception.session.ResultIsEmptyException;
import com.welrezo.calvivio.driver.exception.session.ResultUnavailableException;
import com.welrezo.calvivio.driver.exception.session.SessionTimeoutException;
import com.welrezo.calvivio.driver.exception.session.SessionUnavailableException;
import com.welrezo.calvivio.driver.exception.storage.BadStoreRequestParamException;
import com.welrezo.calvivio.driver.exception.storage.DecodeFailException;
import com.welrezo.calvivio.driver.exception.storage.EncodeFailException;
import com.welrezo.calvivio.driver.exception.storage.FieldNotFoundException;
import com.welrezo.calvivio.driver.exception.storage.KvStorageErrorException;
import com.welrezo.calvivio.driver.exception.storage.MpscSendErrorException;
import com.welrezo.calvivio.driver.exception.storage.PartitionSchemaNotImplementedException;
import com.welrezo.calvivio.driver.exception.storage.SchemaAlreadyExistsException;
import com.welrezo.calvivio.driver.exception.storage.SchemaNotFoundException;
import com.welrezo.calvivio.driver.exception.storage.SchemaNotLegalException;
import com.welrezo.calvivio.driver.exception.storage.SchemaNotMatchException;
import com.welrezo.calvivio.driver.exception.storage.SchemaVersionNotMatchException;
import com.welrezo.calvivio.driver.exception.storage.SerdeErrorException;
import com.welrezo.calvivio.driver.exception.storage.SledErrorException;
import com.welrezo.calvivio.driver.exception.storage.SledInitErrorException;
import com.welrezo.calvivio.driver.exception.storage.SstFileCorruptedErrorException;
import com.welrezo.calvivio.driver.exception.storage.StoragePermissionDeniedException;
import com.welrezo.calvivio.driver.exception.storage.UnsupportedIndexValueTypeException;
import com.welrezo.calvivio.driver.exception.systemparam.ConfigFileErrorException;
import com.welrezo.calvivio.driver.exception.systemparam.ConfigModifyErrorException;
import com.welrezo.calvivio.driver.exception.systemparam.ConfigNotFoundException;
import com.welrezo.calvivio.driver.exception.systemparam.KillErrorException;
import com.welrezo.calvivio.driver.exception.systemparam.NotLeaderErrorException;
import com.welrezo.calvivio.driver.exception.systemparam.SessionKilledException;
import com.welrezo.calvivio.driver.exception.systemparam.SystemConfigErrorException;
import com.welrezo.calvivio.driver.exception.systemparam.SystemParamException;
import com.welrezo.calvivio.driver.exception.transaction.ActiveTransactionExistsException;
import com.welrezo.calvivio.driver.exception.transaction.NoactiveTransactionException;
import com.welrezo.calvivio.driver.exception.transaction.NotSupportInNonTransactionModeException;
import com.welrezo.calvivio.driver.exception.transaction.SingleHostTransactionException;
import com.welrezo.calvivio.driver.exception.transaction.TransactionFailedToPrepareException;
import com.welrezo.calvivio.driver.exception.transaction.TransactionFailedToRollbackException;
import com.welrezo.calvivio.driver.exception.transaction.TransactionFailedToWriteException;

import io.grpc.StatusRuntimeException;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static and there are no instance fields, so callers use the class without
 * creating an instance.
 */
public class ExceptionHandler {
	/**
	 * Shared by all calls and used only once, to log the joined message in handleExceptions just
	 * before the fallback ClientGrpcException is thrown.
	 */
	private static final Logger logger = LoggerFactory.getLogger(com.calvivio.client.exception.ExceptionHandler.class);

	/**
	 * Turns queued failures from parallel calls into a single thrown exception. An empty queue
	 * returns normally. Otherwise this method never returns normally. The first queued failure
	 * that is a gRPC status exception, carries a non-zero "Code:" prefix, or is already a driver
	 * exception, is thrown as soon as it is reached, and any later entries are not examined. If no
	 * entry matches, every message is concatenated and thrown as one ClientGrpcException.
	 */
	public static void handleExceptions(ConcurrentLinkedQueue<Throwable> exceptions, String moduleName, String funcName)
			throws Exception {
		// Only emptiness matters here. If other threads are still adding failures, the queue is
		// read as it stands now, and the weakly consistent iterator below may or may not see
		// entries added later.
		if (exceptions.size() != 0) {
			// The header names the module and function supplied by the caller. Each examined
			// entry's message is then appended with no separator, and a null message is appended
			// as the text null.
			String throwableMsg = moduleName + " " + funcName + " got errors / exceptions : ";
			// Entries are visited in queue order, so the first one that matches a check below
			// decides which exception escapes. Entries after it are neither printed nor appended.
			for (Throwable exception : exceptions) {
				// The message is appended before any check, so a ClientGrpcException thrown
				// further down for this entry already includes its text.
				throwableMsg += exception.getMessage();
				// Each entry that is reached is printed to standard error, including the one about
				// to be rethrown.
				exception.printStackTrace();

				// gRPC status failures are rethrown as they are, before any message parsing, so
				// callers see the original status rather than a mapped driver exception.
				if (exception instanceof StatusRuntimeException) {
					throw (StatusRuntimeException) exception;
				}

				// Handle Grpc and string message format converted exceptions
				String desc = exception.getMessage();
				// Only messages that literally begin with Code: are parsed. A null message or any
				// other text skips ahead to the type check below.
				if (desc != null && desc.startsWith("Code:")) {
					// The first comma ends the numeric code. For "Code: 7801, Message: conflict on
					// key", idx points at the comma right after 7801.
					int idx = desc.indexOf(',');
					// Offset 5 is the length of the Code: prefix, so the trimmed slice between it
					// and the comma is the number, here "7801".
					String sCode = desc.substring(5, idx).trim();
					// Zero stands for no error. Only a parsed non-zero value is dispatched to the
					// typed exceptions.
					int errorCode = 0;
					try {
						errorCode = Integer.parseInt(sCode);
					} catch (NumberFormatException e) {
						// A prefix followed by a non-numeric code, such as Code: abc, ends the
						// whole loop. It throws a ClientGrpcException holding the header and the
						// messages appended so far, not those of later entries.
						throw new ClientGrpcException(throwableMsg);
					}
					// A code of 0 is not treated as an error here. The entry then goes to the
					// CalvivioException check, and if that fails too, the loop moves on to the
					// next entry.
					if (errorCode != 0) {
						// The search starts at the comma, so the colon of the Code: prefix is
						// skipped and the first colon after the number is found, as with the one
						// after Message in the example.
						int msgIdx = desc.indexOf(':', idx);

						// Everything after that colon, trimmed, becomes the text handed to the
						// typed exception: "conflict on key" in the example. With no colon after
						// the comma, indexOf gives -1, so msgIdx + 1 is 0 and the whole message is
						// used.
						String msg = desc.substring(msgIdx + 1).trim();

						// This call never returns normally, because every branch of its switch
						// throws. For the example it raises WriteConflictException with code 7801,
						// and the loop ends here.
						handleExceptionByErrorCode(errorCode, msg);
					}
				}
				// Typed exceptions raised while decoding a reply, and LoginException, keep their type.
				if (exception instanceof CalvivioException) {
					// Reached only when the entry is not a gRPC status exception and its message
					// gave no non-zero code.
					throw (CalvivioException) exception;
				}
			}

			// Reached only when no entry matched any check above, so the logged text holds the
			// header and every entry's message.
			logger.error("query error: " + throwableMsg);
			// No cause is attached. The entries' details survive only in the joined text and in
			// the stack traces printed above.
			throw new ClientGrpcException(throwableMsg);
		}
	}

	/**
	 * Converts a single error string using the same Code: parsing as handleExceptions. For a
	 * non-zero code it throws the mapped typed exception instead of returning, and for an
	 * unparsable code it throws ClientGrpcException holding the full string. Only a string without
	 * the prefix, or with code 0, gets a returned RuntimeException wrapping it. For example,
	 * "Code: 6000, Message: graph g1 not found" throws GraphNotFoundException(6000, "graph g1 not
	 * found"), while "connection reset" comes back as a RuntimeException.
	 */
	public static Exception handleExceptionFromErrorMsg(String desc) {

		// Handle Grpc and string message format converted exceptions
		if (desc.startsWith("Code:")) {
			// As in handleExceptions, the first comma ends the number.
			int idx = desc.indexOf(',');
			// Offset 5 skips the Code: prefix, so "Code: 6000, ..." yields the slice "6000".
			String sCode = desc.substring(5, idx).trim();
			int errorCode = 0;
			try {
				errorCode = Integer.parseInt(sCode);
			} catch (NumberFormatException e) {
				// Unlike handleExceptions, the exception here carries the original string rather
				// than a composed header.
				throw new ClientGrpcException(desc);
			}
			// Code 0 falls through to the RuntimeException return below, the same result as a
			// string with no prefix.
			if (errorCode != 0) {
				// Searching from the comma skips the prefix's own colon and finds the one after
				// Message.
				int msgIdx = desc.indexOf(':', idx);

				// In the example this leaves "graph g1 not found". If no colon follows the comma,
				// indexOf gives -1 and the whole string is used.
				String msg = desc.substring(msgIdx + 1).trim();

				// Throws for every non-zero code, so the return below is never reached on this
				// path.
				handleExceptionByErrorCode(errorCode, msg);
			}
		}
		// The wrapped string is returned, not thrown; what happens to it is left to the caller.
		return new RuntimeException(desc);
	}

	/**
	 * Throws exactly one exception for every input and never returns normally, because each case
	 * and the default branch end in a throw. Codes cluster in numeric bands that follow the
	 * imported packages. Any value without its own case reaches the default branch, including gaps
	 * inside a band and negative numbers.
	 */
	private static void handleExceptionByErrorCode(int code, String msg) {
		// The switch matches exact values and has no ranges, so every code that needs its own
		// exception type needs its own case.
		switch (code) {
		// 1~999
		case 1:
			// Codes 1 to 7, 100 to 105 and 999 map to the reserved package's general errors, such
			// as I/O, UTF-8 and string-parse failures.
			throw new UnImplementException(code, msg);
		case 2:
			throw new UnknownErrorException(code, msg);
		case 3:
			throw new IoErrorException(code, msg);
		case 4:
			throw new Utf8ErrorException(code, msg);
		case 5:
			throw new StringParseErrorException(code, msg);
		case 6:
			throw new InternalErrorException(code, msg);
		case 7:
			throw new UnReachableErrorException(code, msg);
		case 100:
			// The 100 run holds value-level errors of the reserved group. Codes 8 to 99 have no
			// case and reach the default branch.
			throw new BadKeyException(code, msg);
		case 101:
			throw new ValueTypeErrorException(code, msg);
		case 102:
			throw new OverflowErrorException(code, msg);
		case 103:
			throw new ValueTransformErrorException(code, msg);
		case 104:
			throw new PanicErrorException(code, msg);
		case 105:
			throw new MemoryQuotaExceededException(code, msg);
		case 999:
			// 999 is the last reserved code, and values 106 to 998 fall to the default branch.
			throw new ContextException(code, msg);

		// session errors
		case 1000:
			// Session errors sit at 1000 and 1001. Other codes up to 1099 reach the default
			// branch.
			throw new SessionTimeoutException(code, msg);
		case 1001:
			throw new SessionUnavailableException(code, msg);

		// Context errors
		case 1100:
			// 1100 and 1101 map to the session package's context exceptions, which are separate
			// classes from the reserved ContextException thrown for 999.
			throw new ContextTimeoutException(code, msg);
		case 1101:
			throw new ContextUnavailableException(code, msg);

		// Result errors
		case 1200:
			// All three codes in the 1200 run come from the session package, including the
			// session-close failure at 1202.
			throw new ResultIsEmptyException(code, msg);
		case 1201:
			throw new ResultUnavailableException(code, msg);
		case 1202:
			throw new FailToCloseSessionException(code, msg);
		// client errors
		case 2000:
			// 2000 is the only client code with a case, and it becomes the client package's
			// ConnectionTimeoutException.
			throw new ConnectionTimeoutException(code, msg);

		case 3000:
			// 3000 and the run from 3300 to 3330 map to compiler-package exceptions.
			throw new InvalidStatementException(code, msg);
		case 3300:
			throw new InvalidPlanException(code, msg);
		case 3301:
			// The fully qualified name picks the compiler package's InvalidExpressionException
			// over any class with the same simple name in scope.
			throw new com.welrezo.calvivio.driver.exception.compiler.InvalidExpressionException(code, msg);
		case 3302:
			throw new InvalidPropertyExprException(code, msg);
		case 3303:
			throw new InvalidLabelException(code, msg);
		case 3304:
			throw new LabelNumNotMatchException(code, msg);
		case 3305:
			throw new EdgeTypeNumNotMatchException(code, msg);
		case 3306:
			throw new InvalidFunctionNameException(code, msg);
		case 3307:
			throw new InvalidFunctionParamException(code, msg);
		case 3308:
			throw new AliasNotFoundException(code, msg);
		case 3309:
			throw new UnmatchedExprTypesException(code, msg);
		case 3310:
			throw new UnsupportedArgumentException(code, msg);
		case 3311:
			throw new InvalidHintException(code, msg);
		case 3312:
			throw new InvalidUnionExprsException(code, msg);
		case 3313:
			throw new InvalidFilterException(code, msg);
		case 3315:
			// 3314 has no case, so it falls to the default branch. 3315 maps to the compiler
			// package's OverFlowException, a different class from the reserved
			// OverflowErrorException used for 102.
			throw new OverFlowException(code, msg);
		case 3316:
			throw new UnknownFunctionException(code, msg);
		case 3317:
			throw new InvalidVarHopsException(code, msg);
		case 3318:
			throw new InvalidAssignmentException(code, msg);
		case 3319:
			throw new InvalidTimestampException(code, msg);
		case 3320:
			throw new InvalidProcNameException(code, msg);
		case 3321:
			throw new InvalidValueException(code, msg);
		case 3322:
			throw new InvalidJSONException(code, msg);
		case 3323:
			throw new InvalidArrayException(code, msg);
		case 3324:
			// Only the message is passed here, so this exception is built without the numeric code
			// 3324.
			throw new InvalidGraphIdException(msg);
		case 3325:
			throw new InvalidCaseExpressionException(code, msg);
		case 3326:
			throw new SyntaxErrorException(code, msg);
		case 3327:
			throw new InvalidRankParamException(code, msg);
		case 3328:
			throw new InvalidNodeIdException(code, msg);
		case 3329:
			throw new InvalidRaftAddressException(code, msg);
		case 3330:
			// 3330 is the highest compiler code. Values from 3331 up to 4000 fall to the default
			// branch.
			throw new InvalidHostInformationException(code, msg);
			
		case 4001:
			// 4001 to 4009 map to compute-package exceptions, from gRPC transport and status
			// failures through task and channel errors to missing parameters, bad datasets and
			// query timeouts.
			throw new GrpcTransportErrorException(code, msg);
		case 4002:
			throw new GrpcStatusErrorException(code, msg);
		case 4003:
			throw new GrpcComputeErrorException(code, msg);
		case 4004:
			throw new TokioTaskJoinErrorException(code, msg);
		case 4005:
			throw new TokioMpscErrorException(code, msg);
		case 4006:
			throw new TokioOneShotErrorException(code, msg);
		case 4007:
			throw new ParamNotFoundException(code, msg);
		case 4008:
			throw new InvalidDatasetException(code, msg);
		case 4009:
			// 4009 is the last compute code, and values up to 5099 reach the default branch.
			throw new QueryTimeoutException(code, msg);
		case 5100:
			// 5100 to 5105 map to the memory-engine package's topology cache exceptions.
			throw new TopologyCacheNotExistException(code, msg);
		case 5101:
			throw new DirectionNotSupportedForTopologyCacheException(code, msg);
		case 5102:
			throw new OffsetNotSupportedForTopologyCacheException(code, msg);
		case 5103:
			throw new InsertVertexIntoTopoCacheFailException(code, msg);
		case 5104:
			throw new InsertEdgeIntoTopoCacheFailException(code, msg);
		case 5105:
			throw new MeRuntimeErrorException(code, msg);
		case 5300:
			// 5300 to 5304 cover property cache, edge and scan-parameter errors, and 5400 is a
			// schema-info error from the same package.
			throw new PropertyCacheNotExistException(code, msg);
		case 5301:
			throw new PropertyCacheEntryNotExistException(code, msg);
		case 5302:
			throw new EdgeNotFoundException(code, msg);
		case 5303:
			throw new InvalidEdgeException(code, msg);
		case 5304:
			throw new InvalidScanParamException(code, msg);
		case 5400:
			throw new InvalidSchemaInfoException(code, msg);
		case 6000:
			// 6000 to 6028, 6040 and 6041 map to metadata exceptions for graphs, partitions,
			// nodes, vertex and edge types, keys, properties and indexes. 6029 to 6039 have no
			// case.
			throw new GraphNotFoundException(code, msg);
		case 6001:
			throw new PartitionInfoIncorrectException(code, msg);
		case 6002:
			throw new PartitionLeadersNotFoundException(code, msg);
		case 6003:
			throw new NodeNotFoundException(code, msg);
		case 6004:
			throw new VertexTypeNotFoundErrorException(code, msg);
		case 6005:
			throw new EdgeTypeNotFoundErrorException(code, msg);
		case 6006:
			throw new PrimaryKeyNotFoundException(code, msg);
		case 6007:
			throw new MultiplePrimaryKeysException(code, msg);
		case 6008:
			throw new FieldDefaultValueErrorException(code, msg);
		case 6009:
			// DuplicatedPropertyNameException has no import, so by Java's rules it resolves from
			// this class's own package.
			throw new DuplicatedPropertyNameException(code, msg);
		case 6010:
			throw new GraphAlreadyExistsErrorException(code, msg);
		case 6011:
			throw new VertexTypeAlreadyExistsErrorException(code, msg);
		case 6012:
			throw new EdgeTypeAlreadyExistsErrorException(code, msg);
		case 6013:
			throw new PrimaryKeySizeErrorException(code, msg);
		case 6014:
			throw new InitializeErrorException(code, msg);
		case 6015:
			throw new AlterPrimaryKeyErrorException(code, msg);
		case 6016:
			throw new GenerateIdErrorException(code, msg);
		case 6017:
			throw new DuplicatedVertexTypeErrorException(code, msg);
		case 6018:
			throw new PropertyNotFoundErrorException(code, msg);
		case 6019:
			throw new VertexTypePairNotFoundErrorException(code, msg);
		case 6020:
			throw new VertexTypePairAlreadyExistsErrorException(code, msg);
		case 6021:
			throw new IndexNotFoundErrorException(code, msg);
		case 6022:
			throw new IndexAlreadyExistsErrorException(code, msg);
		case 6023:
			throw new VertexTypeReferencedErrorException(code, msg);
		case 6024:
			throw new DuplicatedIndexNameErrorException(code, msg);
		case 6025:
			throw new DuplicatedVertexTypePairErrorException(code, msg);
		case 6026:
			throw new EdgePrimaryKeyErrorException(code, msg);
		case 6027:
			throw new ReferencedStatusErrorException(code, msg);
		case 6028:
			throw new InvalidLeaderException(code, msg);
		case 6040:
			throw new MetaStoreErrorException(code, msg);
		case 6041:
			throw new ObjectNameStartWithUnderlineErrorException(code, msg);
		case 6100:
			// 6100 is the only etcd code.
			throw new EtcdErrorException(code, msg);
		case 6200:
			// 6200 to 6217 map to DDL exceptions for the prepare, commit, cleanup and rollback
			// steps and for alter, drop and index actions. 6207 to 6209, 6211, 6215 and 6216 reach
			// the default branch.
			throw new DDLPrepareErrorException(code, msg);
		case 6201:
			throw new DDLCommitErrorException(code, msg);
		case 6202:
			throw new DDLCleanupErrorException(code, msg);
		case 6203:
			throw new DDLRollbackErrorException(code, msg);
		case 6204:
			throw new DDLExceptionErrorException(code, msg);
		case 6205:
			throw new AlterVertexErrorException(code, msg);
		case 6206:
			throw new AlterEdgeErrorException(code, msg);
		case 6210:
			throw new DDLGraphDropErrorException(code, msg);
		case 6212:
			throw new InvalidFulltextIndexException(code, msg);
		case 6213:
			throw new InvalidRebuildIndexException(code, msg);
		case 6214:
			throw new DDLActionConflictException(code, msg);
		case 6217:
			throw new DDLIndexErrorException(code, msg);
		case 6300:
			// 6300 and 6310 to 6313 map to metaservice exceptions, and 6400 and 6500 come from the
			// same package.
			throw new UpdateMinReadTsErrorException(code, msg);
		case 6310:
			throw new IdPoolNotFoundErrorException(code, msg);
		case 6311:
			throw new TsoKeyNotFoundErrorException(code, msg);
		case 6312:
			throw new GenerateTsoRetryTooManyTimesErrorException(code, msg);
		case 6313:
			throw new InvalidRequestErrorException(code, msg);
		case 6400:
			throw new MetaRequestErrorException(code, msg);
		case 6500:
			throw new ClusterNotFoundErrorException(code, msg);
		case 6600:
			// 6600 to 6603 are job errors.
			throw new InvalidJobTypeException(code, msg);
		case 6601:
			throw new JobNotFoundErrorException(code, msg);
		case 6602:
			throw new CancelRunningJobErrorException(code, msg);
		case 6603:
			throw new JobRequestRuntimeErrorException(code, msg);
		case 7000:
			// 7000 to 7005, 7100 to 7106 and 7200 to 7203 all map to storage-package exceptions,
			// covering store requests, schemas and encoding.
			throw new StoragePermissionDeniedException(code, msg);
		case 7001:
			throw new BadStoreRequestParamException(code, msg);
		case 7002:
			throw new MpscSendErrorException(code, msg);
		case 7003:
			throw new SledInitErrorException(code, msg);
		case 7004:
			throw new SledErrorException(code, msg);
		case 7005:
			throw new SstFileCorruptedErrorException(code, msg);
		case 7100:
			throw new SchemaNotFoundException(code, msg);
		case 7101:
			throw new SchemaNotMatchException(code, msg);
		case 7102:
			throw new PartitionSchemaNotImplementedException(code, msg);
		case 7103:
			throw new SchemaVersionNotMatchException(code, msg);
		case 7104:
			throw new SchemaNotLegalException(code, msg);
		case 7105:
			throw new FieldNotFoundException(code, msg);
		case 7106:
			throw new SchemaAlreadyExistsException(code, msg);
		case 7200:
			throw new EncodeFailException(code, msg);
		case 7201:
			throw new DecodeFailException(code, msg);
		case 7202:
			throw new SerdeErrorException(code, msg);
		case 7203:
			throw new UnsupportedIndexValueTypeException(code, msg);
		case 7500:
			// 7500 is the single key-value storage code.
			throw new KvStorageErrorException(code, msg);
		case 7600:
			// 7600 and 7601 come from the lock manager package.
			throw new LockTimeOutErrorException(code, msg);
		case 7601:
			throw new LockItemsErrorException(code, msg);
		case 7700:
			// 7700 to 7706 map to transaction-package exceptions.
			throw new ActiveTransactionExistsException(code, msg);
		case 7701:
			throw new NoactiveTransactionException(code, msg);
		case 7702:
			throw new SingleHostTransactionException(code, msg);
		case 7703:
			throw new NotSupportInNonTransactionModeException(code, msg);
		case 7704:
			throw new TransactionFailedToPrepareException(code, msg);
		case 7705:
			throw new TransactionFailedToRollbackException(code, msg);
		case 7706:
			throw new TransactionFailedToWriteException(code, msg);
		case 7800:
			// 7800 to 7803 are MVCC errors, including the write conflict at 7801 used in the
			// parsing example above.
			throw new TransactionNotCommittedException(code, msg);
		case 7801:
			throw new WriteConflictException(code, msg);
		case 7802:
			throw new RollbackMvccErrorException(code, msg);
		case 7803:
			throw new MergeModifyErrorException(code, msg);
		case 7900:
			// 7900 to 7905 are data-manipulation errors on vertices and edges.
			throw new InsertBidirectionalEdgeErrorException(code, msg);
		case 7901:
			throw new VertexAlreadyExistException(code, msg);
		case 7902:
			throw new VertexHasEdgesException(code, msg);
		case 7903:
			throw new VertexNotFoundException(code, msg);
		case 7904:
			throw new EdgeAlreadyExistException(code, msg);
		case 7905:
			throw new VertexSetErrorException(code, msg);
		case 8000:
			// 8000 to 8014 map to ap-package exceptions and 8199 to its unknown error. 8015 to
			// 8198 fall to the default branch.
			throw new ApTimeoutErrorException(code, msg);
		case 8001:
			throw new ApVineyardErrorException(code, msg);
		case 8002:
			throw new ApInvalidArgumentErrorException(code, msg);
		case 8003:
			throw new ApPermissionDeniedErrorException(code, msg);
		case 8004:
			throw new ApNetworkErrorException(code, msg);
		case 8005:
			throw new ApUnimplementedErrorException(code, msg);
		case 8006:
			throw new ApAnalyticalEngineInternalErrorException(code, msg);
		case 8007:
			throw new ApWorkerResultsInconsistentErrorException(code, msg);
		case 8008:
			throw new ApInputDataErrorException(code, msg);
		case 8009:
			throw new ApNotEnoughResourcesErrorException(code, msg);
		case 8010:
			throw new ApSingleDataTypeErrorException(code, msg);
		case 8011:
			throw new APJobNotFoundErrorException(code, msg);
		case 8012:
			throw new APJobResultsSavingErrorException(code, msg);
		case 8013:
			throw new APJobRunErrorException(code, msg);
		case 8014:
			throw new APJobNotFinishException(code, msg);
		case 8199:
			throw new ApUnknownErrorException(code, msg);
		case 8200:
			// 8200 to 8204 are Raft errors. Codes after 8204 up to 8399 reach the default branch.
			throw new RaftCommonErrorException(code, msg);
		case 8201:
			throw new RaftStorageErrorException(code, msg);
		case 8202:
			throw new RaftEvictNodeErrorException(code, msg);
		case 8203:
			throw new RaftNoFollowerNodeErrorException(code, msg);
		case 8204:
			throw new RaftNotLeaderErrorException(code, msg);
		case 8400:
			// 8400 maps to the OpenSearch error class.
			throw new OpenSearchErrorException(code, msg);
		case 9000:
			// As with 3324, only the message is passed, so AuthErrorException is built without the
			// code 9000. Codes 9001 to 9007 pass both values.
			throw new AuthErrorException(msg);
		case 9001:
			throw new UserAlreadyExistsException(code, msg);
		case 9002:
			throw new UserNotExistsException(code, msg);
		case 9003:
			throw new InvalidOperationException(code, msg);
		case 9004:
			throw new RoleAlreadyExistsException(code, msg);
		case 9005:
			throw new RoleNotExistsException(code, msg);
		case 9006:
			throw new UnknownInfraNameException(code, msg);
		case 9007:
			throw new PasswordFrigileException(code, msg);
			
		case 9100:
			// 9100 and 9200 are single codes from the metrics and bincode packages.
			throw new PrometheusGatherErrorException(code, msg);
		case 9200:
			throw new BincodeErrorException(code, msg);
		case 9300:
			// 9300 to 9304 and 9400 to 9402 all map to system-parameter package exceptions.
			throw new SystemParamException(code, msg);
		case 9301:
			throw new ConfigNotFoundException(code, msg);
		case 9302:
			throw new ConfigFileErrorException(code, msg);
		case 9303:
			throw new ConfigModifyErrorException(code, msg);
		case 9304:
			throw new SystemConfigErrorException(code, msg);
		case 9400:
			throw new SessionKilledException(code, msg);
		case 9401:
			throw new KillErrorException(code, msg);	
		case 9402:
			throw new NotLeaderErrorException(code, msg);
		case 9500:
			// 9500 and 9501 map to backup and restore errors. 9601 has its own case, while 9600
			// does not.
			throw new BackupErrorException(code, msg);
		case 9501:
			throw new RestoreErrorException(code, msg);
		case 9601:
			throw new IDGeneratorErrorException(code, msg);
		case 9999:
			// 9999 has its own case, separate from the default branch below.
			throw new OtherErrorException(code, msg);

		default:
			// A code without a case, such as 42, becomes a CalvivioException whose first argument
			// is the decimal text of the code, here "42".
			throw new CalvivioException(String.valueOf(code), msg);
		}
	}

	/**
	 * Unchecked exception for a record that is absent. As a NoSuchElementException it is caught by
	 * any handler for that JDK type, and nothing in this class throws it.
	 */
	public static class NoSuchRecordException extends NoSuchElementException {
		/**
		 * Fixed serialization id, so serialized instances stay compatible as long as this value
		 * stays the same.
		 */
		private static final long serialVersionUID = 9091962868264042491L;

		/**
		 * Takes only a message. There is no constructor that accepts a code or a cause.
		 */
		public NoSuchRecordException(String message) {
			super(message);
		}
	}

}
